package org.selredex;


public final class R {
    public static final class anim {
        public static final int clockrotation=0x7f040000;
        public static final int grow_from_bottom=0x7f040001;
        public static final int grow_from_top=0x7f040002;
        public static final int grow_from_topleft_to_bottomright=0x7f040003;
        public static final int pomanjsaj=0x7f040004;
        public static final int shrink_from_bottom=0x7f040005;
        public static final int shrink_from_bottomright_to_topleft=0x7f040006;
        public static final int shrink_from_top=0x7f040007;
        public static final int translationleft=0x7f040008;
        public static final int translationright=0x7f040009;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int butttoncolorstate=0x7f090000;
        public static final int textcolorstate=0x7f090001;
    }
    public static final class drawable {
        public static final int back=0x7f020000;
        public static final int backward=0x7f020001;
        public static final int bluediode=0x7f020002;
        public static final int bluepanel=0x7f020003;
        public static final int bottomitempart=0x7f020004;
        public static final int button=0x7f020005;
        public static final int buttondark=0x7f020006;
        public static final int counter=0x7f020007;
        public static final int cross=0x7f020008;
        public static final int displaysmall=0x7f020009;
        public static final int forward=0x7f02000a;
        public static final int greendiode=0x7f02000b;
        public static final int icon=0x7f02000c;
        public static final int leaf=0x7f02000d;
        public static final int leftpointer=0x7f02000e;
        public static final int leftwing=0x7f02000f;
        public static final int lineblue=0x7f020010;
        public static final int lineentry=0x7f020011;
        public static final int middleitempart=0x7f020012;
        public static final int nextblueleft=0x7f020013;
        public static final int nextblueright=0x7f020014;
        public static final int pairlogo=0x7f020015;
        public static final int playblue=0x7f020016;
        public static final int plus=0x7f020017;
        public static final int preesed=0x7f020018;
        public static final int progress_blue=0x7f020019;
        public static final int reddiode=0x7f02001a;
        public static final int rightpointer=0x7f02001b;
        public static final int rightwing=0x7f02001c;
        public static final int secondbackgorund=0x7f02001d;
        public static final int seek_back=0x7f02001e;
        public static final int seekbar_background=0x7f02001f;
        public static final int seekbar_progress=0x7f020020;
        public static final int seekbar_progress_bg=0x7f020021;
        public static final int simpleppt=0x7f020022;
        public static final int start=0x7f020023;
        public static final int stop=0x7f020024;
        public static final int stopblue=0x7f020025;
        public static final int stripe_bg=0x7f020026;
        public static final int switchbutton=0x7f020027;
        public static final int textmodeback=0x7f020028;
        public static final int upperitempart=0x7f020029;
        public static final int warning=0x7f02002a;
        public static final int yellowdiode=0x7f02002b;
    }
    public static final class id {
        public static final int CheckBoxAutomaticShift=0x7f06003d;
        public static final int CheckBoxSound=0x7f060040;
        public static final int CheckBoxStopwatchDirect=0x7f06003e;
        public static final int CheckBoxTextLayout=0x7f06003c;
        public static final int CheckBoxVibrate=0x7f06003f;
        public static final int DB_ID=0x7f060000;
        public static final int ImageView01=0x7f060037;
        public static final int LinearLayout01=0x7f060036;
        public static final int LinearLayout02=0x7f060043;
        public static final int POS=0x7f060001;
        public static final int RelativeLayoutAll=0x7f060005;
        public static final int SCAN=0x7f060002;
        public static final int ScrollView01=0x7f060039;
        public static final int TextView01=0x7f060016;
        public static final int TextView02=0x7f06000e;
        public static final int TextView03=0x7f06000f;
        public static final int bck=0x7f060046;
        public static final int checkBoxMainLayout=0x7f06003b;
        public static final int counter=0x7f060023;
        public static final int counterText=0x7f06002c;
        public static final int deviceid=0x7f060017;
        public static final int devicename=0x7f060015;
        public static final int editText1=0x7f06001c;
        public static final int editText2=0x7f06001d;
        public static final int editTimeout=0x7f060041;
        public static final int imageButtonPlus=0x7f06001f;
        public static final int imageView1=0x7f060008;
        public static final int imageView2=0x7f060010;
        public static final int imageView3=0x7f060011;
        public static final int imageView4=0x7f060033;
        public static final int imageView5=0x7f060032;
        public static final int imageView6=0x7f060035;
        public static final int imageViewPair=0x7f060019;
        public static final int leftWing=0x7f060022;
        public static final int linearLayout1=0x7f060014;
        public static final int linearLayout2=0x7f060018;
        public static final int linearLayout3=0x7f060013;
        public static final int linearLayout4=0x7f060027;
        public static final int linearLayout5=0x7f06002a;
        public static final int linearLayoutWarning=0x7f060007;
        public static final int linearLayoutWifiAddresses=0x7f060006;
        public static final int linearNextBack=0x7f060030;
        public static final int linearNotes=0x7f060038;
        public static final int linearParent=0x7f06001b;
        public static final int linearStartStop=0x7f060025;
        public static final int listViewDevice=0x7f060012;
        public static final int notes=0x7f06003a;
        public static final int nxt=0x7f060047;
        public static final int parentControl=0x7f060020;
        public static final int parentText=0x7f060042;
        public static final int playpause=0x7f060048;
        public static final int radioButtonBluetooth=0x7f06001a;
        public static final int radioButtonIP=0x7f06001e;
        public static final int relativeLayoutBack=0x7f060031;
        public static final int relativeLayoutEnd=0x7f060029;
        public static final int relativeLayoutForward=0x7f060034;
        public static final int relativeLayoutStart=0x7f060026;
        public static final int rightWing=0x7f060024;
        public static final int scrollView1=0x7f060004;
        public static final int seekBar1=0x7f060045;
        public static final int switchRelativeLayout=0x7f060021;
        public static final int text=0x7f060044;
        public static final int textSwitcher1=0x7f06000a;
        public static final int textSwitcherDevice=0x7f06000d;
        public static final int textView1=0x7f060003;
        public static final int textView3=0x7f060028;
        public static final int textView4=0x7f06002b;
        public static final int textViewIp=0x7f06000b;
        public static final int textViewName=0x7f06000c;
        public static final int textViewTimeHour=0x7f06002d;
        public static final int textViewTimeMinutes=0x7f06002e;
        public static final int textViewTimeSeconds=0x7f06002f;
        public static final int textViewWarning=0x7f060009;
        public static final int timerCheck=0x7f060049;
        public static final int timerText=0x7f06004a;
    }
    public static final class layout {
        public static final int entry=0x7f030000;
        public static final int listitem=0x7f030001;
        public static final int listitemelement=0x7f030002;
        public static final int main=0x7f030003;
        public static final int settings=0x7f030004;
        public static final int stopwatchitem=0x7f030005;
        public static final int textcontrol=0x7f030006;
    }
    public static final class raw {
        public static final int beep6=0x7f050000;
        public static final int beep7=0x7f050001;
        public static final int beep8=0x7f050002;
        public static final int button14=0x7f050003;
        public static final int button21=0x7f050004;
        public static final int button37=0x7f050005;
        public static final int button41=0x7f050006;
        public static final int button42=0x7f050007;
        public static final int button8=0x7f050008;
    }
    public static final class string {
        public static final int app_name=0x7f070001;
        public static final int hello=0x7f070000;
    }
    public static final class style {
        public static final int Animations=0x7f080000;
        public static final int Animations_GrowFromBottom=0x7f080001;
        public static final int Animations_GrowFromTop=0x7f080002;
        public static final int Animations_PopDownMenu=0x7f080003;
    }
}
