/*
 * Paints this text view's glyphs with a vertical linear gradient that runs from white at the top
 * edge to a blue shade at the bottom edge, and rebuilds the shader whenever the view is resized.
 */
package si.selredex.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose text is drawn with a vertical gradient, light at the top and blue at the bottom.
 */
public class GradientTextView extends TextView {

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient spans y = 0 to the new height h, so it has to be rebuilt on every size
        // change to keep matching the view; CLAMP repeats the end colours if any glyph reaches
        // past that span.
        getPaint().setShader(new LinearGradient(0, 0, 0, h, Color.WHITE,
                Color.rgb(60, 140, 255), Shader.TileMode.CLAMP));
    }
}
