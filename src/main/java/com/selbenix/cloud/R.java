package com.selbenix.cloud;

public final class R {

	public static final class anim {
		public static final int pickerview_dialog_scale_in = 2130771993;
		public static final int pickerview_dialog_scale_out = 2130771994;
		public static final int pickerview_slide_in_bottom = 2130771995;
		public static final int pickerview_slide_out_bottom = 2130771996;
	}

	public static final class attr {
		public static final int npv_AlternativeHint = 2130968874;
		public static final int npv_AlternativeTextArrayWithMeasureHint = 2130968875;
		public static final int npv_AlternativeTextArrayWithoutMeasureHint = 2130968876;
		public static final int npv_DividerColor = 2130968877;
		public static final int npv_DividerHeight = 2130968878;
		public static final int npv_DividerMarginLeft = 2130968879;
		public static final int npv_DividerMarginRight = 2130968880;
		public static final int npv_EmptyItemHint = 2130968881;
		public static final int npv_HintText = 2130968882;
		public static final int npv_ItemPaddingHorizontal = 2130968883;
		public static final int npv_ItemPaddingVertical = 2130968884;
		public static final int npv_MarginEndOfHint = 2130968885;
		public static final int npv_MarginStartOfHint = 2130968886;
		public static final int npv_MaxValue = 2130968887;
		public static final int npv_MinValue = 2130968888;
		public static final int npv_RespondChangeInMainThread = 2130968889;
		public static final int npv_RespondChangeOnDetached = 2130968890;
		public static final int npv_ShowCount = 2130968891;
		public static final int npv_ShowDivider = 2130968892;
		public static final int npv_TextArray = 2130968893;
		public static final int npv_TextColorHint = 2130968894;
		public static final int npv_TextColorNormal = 2130968895;
		public static final int npv_TextColorSelected = 2130968896;
		public static final int npv_TextEllipsize = 2130968897;
		public static final int npv_TextSizeHint = 2130968898;
		public static final int npv_TextSizeNormal = 2130968899;
		public static final int npv_TextSizeSelected = 2130968900;
		public static final int npv_WrapSelectorWheel = 2130968901;
		public static final int wheelview_dividerColor = 2130969048;
		public static final int wheelview_gravity = 2130969049;
		public static final int wheelview_lineSpacingMultiplier = 2130969050;
		public static final int wheelview_textColorCenter = 2130969051;
		public static final int wheelview_textColorOut = 2130969052;
		public static final int wheelview_textSize = 2130969053;
	}

	public static final class color {
		public static final int color_picker_devier = 2131099725;
		public static final int color_picker_main = 2131099726;
		public static final int pickerview_bgColor_default = 2131099788;
		public static final int pickerview_bgColor_overlay = 2131099789;
		public static final int pickerview_bg_topbar = 2131099790;
		public static final int pickerview_timebtn_nor = 2131099791;
		public static final int pickerview_timebtn_pre = 2131099792;
		public static final int pickerview_topbar_title = 2131099793;
		public static final int pickerview_wheelview_textcolor_center = 2131099794;
		public static final int pickerview_wheelview_textcolor_divider = 2131099795;
		public static final int pickerview_wheelview_textcolor_out = 2131099796;
		public static final int possible_result_points = 2131099798;
		public static final int result_view = 2131099822;
		public static final int viewfinder_frame = 2131099859;
		public static final int viewfinder_laser = 2131099860;
		public static final int viewfinder_mask = 2131099864;
	}

	public static final class dimen {
		public static final int pickerview_textsize = 2131165346;
		public static final int pickerview_topbar_btn_textsize = 2131165347;
		public static final int pickerview_topbar_height = 2131165348;
		public static final int pickerview_topbar_padding = 2131165349;
		public static final int pickerview_topbar_title_textsize = 2131165350;
	}

	public static final class drawable {
		public static final int button_selector = 2131230871;
		public static final int icon_back = 2131230990;
		public static final int picker_wheel_background = 2131231206;
		public static final int selector_pickerview_btn = 2131231280;
	}

	public static final class id {
		public static final int auto_focus = 2131296313;
		public static final int btnCancel = 2131296322;
		public static final int btnSubmit = 2131296326;
		public static final int btn_light = 2131296350;
		public static final int btn_openimg = 2131296367;
		public static final int btncancel = 2131296392;
		public static final int btnok = 2131296393;
		public static final int center = 2131296418;
		public static final int content_container = 2131296433;
		public static final int day = 2131296437;
		public static final int decode = 2131296440;
		public static final int decode_failed = 2131296441;
		public static final int decode_succeeded = 2131296442;
		public static final int encode_failed = 2131296470;
		public static final int encode_succeeded = 2131296471;
		public static final int et_input = 2131296483;
		public static final int et_input1 = 2131296484;
		public static final int et_input2 = 2131296485;
		public static final int hour = 2131296537;
		public static final int launch_product_query = 2131296687;
		public static final int left = 2131296692;
		public static final int loadView = 2131296773;
		public static final int min = 2131296813;
		public static final int month = 2131296825;
		public static final int options1 = 2131296843;
		public static final int options2 = 2131296844;
		public static final int options3 = 2131296845;
		public static final int optionspicker = 2131296846;
		public static final int outmost_container = 2131296847;
		public static final int picker = 2131296858;
		public static final int preview_view = 2131296871;
		public static final int quit = 2131296886;
		public static final int restart_preview = 2131296960;
		public static final int return_scan_result = 2131296962;
		public static final int right = 2131296972;
		public static final int rl_root_title_base = 2131297043;
		public static final int rv_topbar = 2131297073;
		public static final int search_book_contents_failed = 2131297101;
		public static final int search_book_contents_succeeded = 2131297102;
		public static final int second = 2131297112;
		public static final int timepicker = 2131297213;
		public static final int title = 2131297223;
		public static final int tvTitle = 2131297252;
		public static final int tv_left_title = 2131297331;
		public static final int tv_msg = 2131297341;
		public static final int tv_title = 2131297424;
		public static final int viewfinder_view = 2131297494;
		public static final int year = 2131297519;
	}

	public static final class integer {
		public static final int animation_default_duration = 2131361794;
	}

	public static final class layout {
		public static final int activity_capture = 2131427373;
		public static final int dialog_edittext = 2131427480;
		public static final int dialog_edittext0 = 2131427481;
		public static final int dialog_edittext2 = 2131427482;
		public static final int dialog_loading = 2131427484;
		public static final int include_pickerview_topbar = 2131427502;
		public static final int layout_basepickerview = 2131427518;
		public static final int layout_picker = 2131427520;
		public static final int pickerview_options = 2131427559;
		public static final int pickerview_time = 2131427560;
	}

	public static final class raw {
		public static final int sound001 = 2131558401;
		public static final int sound005 = 2131558402;
		public static final int sound006 = 2131558403;
		public static final int sound007 = 2131558404;
		public static final int sound008 = 2131558405;
		public static final int sound009 = 2131558406;
		public static final int zxing = 2131558407;
	}

	public static final class string {
		public static final int pickerview_cancel = 2131624916;
		public static final int pickerview_day = 2131624917;
		public static final int pickerview_hours = 2131624918;
		public static final int pickerview_minutes = 2131624919;
		public static final int pickerview_month = 2131624920;
		public static final int pickerview_seconds = 2131624921;
		public static final int pickerview_submit = 2131624922;
		public static final int pickerview_year = 2131624923;
		public static final int server_param = 2131625040;
		public static final int str_close_light = 2131625061;
		public static final int str_open_gallery = 2131625062;
		public static final int str_open_light = 2131625063;
		public static final int str_scan_hint = 2131625064;
		public static final int str_scan_title = 2131625065;
	}

	public static final class style {
		public static final int custom_dialog2 = 2131689863;
		public static final int loading_noBackgroundDialog = 2131689870;
		public static final int picker_noBackgroundDialog = 2131689873;
		public static final int picker_view_scale_anim = 2131689874;
		public static final int picker_view_slide_anim = 2131689875;
	}

	public static final class styleable {
		public static final int[] NumberPickerView;
		public static final int NumberPickerView_npv_AlternativeHint;
		public static final int NumberPickerView_npv_AlternativeTextArrayWithMeasureHint;
		public static final int NumberPickerView_npv_AlternativeTextArrayWithoutMeasureHint;
		public static final int NumberPickerView_npv_DividerColor;
		public static final int NumberPickerView_npv_DividerHeight;
		public static final int NumberPickerView_npv_DividerMarginLeft;
		public static final int NumberPickerView_npv_DividerMarginRight;
		public static final int NumberPickerView_npv_EmptyItemHint;
		public static final int NumberPickerView_npv_HintText;
		public static final int NumberPickerView_npv_ItemPaddingHorizontal;
		public static final int NumberPickerView_npv_ItemPaddingVertical;
		public static final int NumberPickerView_npv_MarginEndOfHint;
		public static final int NumberPickerView_npv_MarginStartOfHint;
		public static final int NumberPickerView_npv_MaxValue;
		public static final int NumberPickerView_npv_MinValue;
		public static final int NumberPickerView_npv_RespondChangeInMainThread;
		public static final int NumberPickerView_npv_RespondChangeOnDetached;
		public static final int NumberPickerView_npv_ShowCount;
		public static final int NumberPickerView_npv_ShowDivider;
		public static final int NumberPickerView_npv_TextArray;
		public static final int NumberPickerView_npv_TextColorHint;
		public static final int NumberPickerView_npv_TextColorNormal;
		public static final int NumberPickerView_npv_TextColorSelected;
		public static final int NumberPickerView_npv_TextEllipsize;
		public static final int NumberPickerView_npv_TextSizeHint;
		public static final int NumberPickerView_npv_TextSizeNormal;
		public static final int NumberPickerView_npv_TextSizeSelected;
		public static final int NumberPickerView_npv_WrapSelectorWheel;
		public static final int[] pickerview;
		public static final int pickerview_wheelview_dividerColor;
		public static final int pickerview_wheelview_gravity;
		public static final int pickerview_wheelview_lineSpacingMultiplier;
		public static final int pickerview_wheelview_textColorCenter;
		public static final int pickerview_wheelview_textColorOut;
		public static final int pickerview_wheelview_textSize;

		static {
			NumberPickerView_npv_AlternativeHint = 0x0;
			NumberPickerView_npv_AlternativeTextArrayWithMeasureHint = 0x1;
			NumberPickerView_npv_AlternativeTextArrayWithoutMeasureHint = 0x2;
			NumberPickerView_npv_DividerColor = 0x3;
			NumberPickerView_npv_DividerHeight = 0x4;
			NumberPickerView_npv_DividerMarginLeft = 0x5;
			NumberPickerView_npv_DividerMarginRight = 0x6;
			NumberPickerView_npv_EmptyItemHint = 0x7;
			NumberPickerView_npv_HintText = 0x8;
			NumberPickerView_npv_ItemPaddingHorizontal = 0x9;
			NumberPickerView_npv_ItemPaddingVertical = 0xa;
			NumberPickerView_npv_MarginEndOfHint = 0xb;
			NumberPickerView_npv_MarginStartOfHint = 0xc;
			NumberPickerView_npv_MaxValue = 0xd;
			NumberPickerView_npv_MinValue = 0xe;
			NumberPickerView_npv_RespondChangeInMainThread = 0xf;
			NumberPickerView_npv_RespondChangeOnDetached = 0x10;
			NumberPickerView_npv_ShowCount = 0x11;
			NumberPickerView_npv_ShowDivider = 0x12;
			NumberPickerView_npv_TextArray = 0x13;
			NumberPickerView_npv_TextColorHint = 0x14;
			NumberPickerView_npv_TextColorNormal = 0x15;
			NumberPickerView_npv_TextColorSelected = 0x16;
			NumberPickerView_npv_TextEllipsize = 0x17;
			NumberPickerView_npv_TextSizeHint = 0x18;
			NumberPickerView_npv_TextSizeNormal = 0x19;
			NumberPickerView_npv_TextSizeSelected = 0x1a;
			NumberPickerView_npv_WrapSelectorWheel = 0x1b;
			int[] numberPickerViewAttrs = new int[28];
			numberPickerViewAttrs[0] = 2130968874;
			numberPickerViewAttrs[1] = 2130968875;
			numberPickerViewAttrs[2] = 2130968876;
			numberPickerViewAttrs[3] = 2130968877;
			numberPickerViewAttrs[4] = 2130968878;
			numberPickerViewAttrs[5] = 2130968879;
			numberPickerViewAttrs[6] = 2130968880;
			numberPickerViewAttrs[7] = 2130968881;
			numberPickerViewAttrs[8] = 2130968882;
			numberPickerViewAttrs[9] = 2130968883;
			numberPickerViewAttrs[10] = 2130968884;
			numberPickerViewAttrs[11] = 2130968885;
			numberPickerViewAttrs[12] = 2130968886;
			numberPickerViewAttrs[13] = 2130968887;
			numberPickerViewAttrs[14] = 2130968888;
			numberPickerViewAttrs[15] = 2130968889;
			numberPickerViewAttrs[16] = 2130968890;
			numberPickerViewAttrs[17] = 2130968891;
			numberPickerViewAttrs[18] = 2130968892;
			numberPickerViewAttrs[19] = 2130968893;
			numberPickerViewAttrs[20] = 2130968894;
			numberPickerViewAttrs[21] = 2130968895;
			numberPickerViewAttrs[22] = 2130968896;
			numberPickerViewAttrs[23] = 2130968897;
			numberPickerViewAttrs[24] = 2130968898;
			numberPickerViewAttrs[25] = 2130968899;
			numberPickerViewAttrs[26] = 2130968900;
			numberPickerViewAttrs[27] = 2130968901;
			NumberPickerView = numberPickerViewAttrs;
			pickerview_wheelview_dividerColor = 0x0;
			pickerview_wheelview_gravity = 0x1;
			pickerview_wheelview_lineSpacingMultiplier = 0x2;
			pickerview_wheelview_textColorCenter = 0x3;
			pickerview_wheelview_textColorOut = 0x4;
			pickerview_wheelview_textSize = 0x5;
			int[] pickerviewAttrs = new int[6];
			pickerviewAttrs[0] = 2130969048;
			pickerviewAttrs[1] = 2130969049;
			pickerviewAttrs[2] = 2130969050;
			pickerviewAttrs[3] = 2130969051;
			pickerviewAttrs[4] = 2130969052;
			pickerviewAttrs[5] = 2130969053;
			pickerview = pickerviewAttrs;
		}
	}
}
