package tw.com.eltafen.lib.ezhttp;

public final class R {
    public static final class attr {
        public static final int actionBarDivider=0x7f01006e;
        public static final int actionBarItemBackground=0x7f01006f;
        public static final int actionBarSize=0x7f01006d;
        public static final int actionBarSplitStyle=0x7f01006b;
        public static final int actionBarStyle=0x7f01006a;
        public static final int actionBarTabBarStyle=0x7f010067;
        public static final int actionBarTabStyle=0x7f010066;
        public static final int actionBarTabTextStyle=0x7f010068;
        public static final int actionBarWidgetTheme=0x7f01006c;
        public static final int actionButtonStyle=0x7f01009a;
        public static final int actionDropDownStyle=0x7f010099;
        public static final int actionMenuTextAppearance=0x7f010070;
        public static final int actionMenuTextColor=0x7f010071;
        public static final int actionModeBackground=0x7f010074;
        public static final int actionModeCloseButtonStyle=0x7f010073;
        public static final int actionModeCloseDrawable=0x7f010076;
        public static final int actionModePopupWindowStyle=0x7f010078;
        public static final int actionModeShareDrawable=0x7f010077;
        public static final int actionModeSplitBackground=0x7f010075;
        public static final int actionModeStyle=0x7f010072;
        public static final int actionOverflowButtonStyle=0x7f010069;
        public static final int activityChooserViewStyle=0x7f0100a6;
        public static final int background=0x7f010000;
        public static final int backgroundSplit=0x7f010001;
        public static final int backgroundStacked=0x7f010053;
        public static final int buttonStyleSmall=0x7f010079;
        public static final int customNavigationLayout=0x7f010054;
        public static final int displayOptions=0x7f01004e;
        public static final int divider=0x7f010003;
        public static final int dividerVertical=0x7f010098;
        public static final int dropDownListViewStyle=0x7f01009c;
        public static final int dropdownListPreferredItemHeight=0x7f01009e;
        public static final int expandActivityOverflowButtonDrawable=0x7f01005b;
        public static final int height=0x7f010004;
        public static final int homeAsUpIndicator=0x7f01009b;
        public static final int homeLayout=0x7f010055;
        public static final int icon=0x7f010051;
        public static final int iconifiedByDefault=0x7f010064;
        public static final int indeterminateProgressStyle=0x7f010057;
        public static final int initialActivityCount=0x7f01005a;
        public static final int itemPadding=0x7f010059;
        public static final int listPopupWindowStyle=0x7f0100a5;
        public static final int listPreferredItemHeightSmall=0x7f010092;
        public static final int listPreferredItemPaddingLeft=0x7f010093;
        public static final int listPreferredItemPaddingRight=0x7f010094;
        public static final int logo=0x7f010052;
        public static final int navigationMode=0x7f01004d;
        public static final int popupMenuStyle=0x7f01009d;
        public static final int preserveIconSpacing=0x7f010063;
        public static final int progressBarPadding=0x7f010058;
        public static final int progressBarStyle=0x7f010056;
        public static final int queryHint=0x7f010065;
        public static final int selectableItemBackground=0x7f01007a;
        public static final int spinnerDropDownItemStyle=0x7f010083;
        public static final int subtitle=0x7f010050;
        public static final int subtitleTextStyle=0x7f010007;
        public static final int switchMinWidth=0x7f0100bd;
        public static final int switchPadding=0x7f0100be;
        public static final int switchStyle=0x7f010017;
        public static final int switchTextAppearance=0x7f0100bc;
        public static final int textAppearanceLargePopupMenu=0x7f01007c;
        public static final int textAppearanceListItemSmall=0x7f010095;
        public static final int textAppearanceSearchResultSubtitle=0x7f010091;
        public static final int textAppearanceSearchResultTitle=0x7f010090;
        public static final int textAppearanceSmallPopupMenu=0x7f01007d;
        public static final int textColorSearchUrl=0x7f01008e;
        public static final int thumbTextPadding=0x7f0100bb;
        public static final int title=0x7f01004f;
        public static final int titleTextStyle=0x7f010008;
        public static final int track=0x7f0100b8;
        public static final int windowActionBar=0x7f0100a1;
        public static final int windowActionBarOverlay=0x7f0100a2;
        public static final int windowActionModeOverlay=0x7f0100a3;
        public static final int windowMinWidthMajor=0x7f010096;
        public static final int windowMinWidthMinor=0x7f010097;
        public static final int windowNoTitle=0x7f0100a0;
    }
    public static final class style {
    }
    public static final class styleable {
    }
    public static final class bool {
    }
    public static final class color {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f09000d;
        public static final int activity_vertical_margin=0x7f09000e;
    }
    public static final class drawable {
    }
    public static final class id {
        public static final int disableHome=0x7f0a0015;
        public static final int edit_query=0x7f0a0044;
        public static final int homeAsUp=0x7f0a0016;
        public static final int icon=0x7f0a002b;
        public static final int listMode=0x7f0a0013;
        public static final int none=0x7f0a000f;
        public static final int normal=0x7f0a0010;
        public static final int showCustom=0x7f0a0017;
        public static final int showHome=0x7f0a0018;
        public static final int showTitle=0x7f0a0019;
        public static final int tabMode=0x7f0a0014;
        public static final int title=0x7f0a005b;
        public static final int useLogo=0x7f0a001a;
        public static final int wrap_content=0x7f0a001b;
    }
    public static final class integer {
    }
    public static final class layout {
        public static final int activity_main=0x7f030018;
    }
    public static final class menu {
    }
    public static final class string {
        public static final int action_settings=0x7f0d000e;
        public static final int app_name=0x7f0d0011;
        public static final int hello_world=0x7f0d0056;
    }
    public static final class anim {
    }
}
