package si.selredex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.selredex.R;

@RunWith(RobolectricTestRunner.class)
public class EntryTest {

    @Test
    public void startShowsTheDevicePages() {
        Entry entry = Robolectric.buildActivity(Entry.class).setup().get();
        assertEquals("Wi-Fi", ((TextView) entry.findViewById(R.id.TextView02)).getText().toString());
        assertNotNull(entry.findViewById(R.id.editText1));
    }
}
