package store.baniyas;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 0x7f060002;

    public static int purple_200 = 0x7f060012;

    public static int purple_500 = 0x7f060013;

    public static int purple_700 = 0x7f060014;

    public static int teal_200 = 0x7f060015;

    public static int teal_700 = 0x7f060016;

    public static int white = 0x7f060026;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_background = 0x7f08001d;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0c0000;

    public static int ic_launcher_foreground = 0x7f0c0001;

    public static int ic_launcher_round = 0x7f0c0002;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f0e0001;

    public static int category_add = 0x7f0e0009;

    public static int category_delete = 0x7f0e000a;

    public static int category_delete_confirm_cancel = 0x7f0e000b;

    public static int category_delete_confirm_msg = 0x7f0e000c;

    public static int category_delete_confirm_ok = 0x7f0e000d;

    public static int category_delete_confirm_title = 0x7f0e000e;

    public static int category_description = 0x7f0e000f;

    public static int category_edit = 0x7f0e0010;

    public static int category_empty_desc = 0x7f0e0011;

    public static int category_empty_title = 0x7f0e0012;

    public static int category_error_required = 0x7f0e0013;

    public static int category_name = 0x7f0e0014;

    public static int category_save = 0x7f0e0015;

    public static int category_search_placeholder = 0x7f0e0016;

    public static int category_title_add = 0x7f0e0017;

    public static int category_title_edit = 0x7f0e0018;

    public static int category_title_list = 0x7f0e0019;

    public static int category_toast_success_add = 0x7f0e001a;

    public static int category_toast_success_delete = 0x7f0e001b;

    public static int category_toast_success_edit = 0x7f0e001c;

    public static int chat_input_hint = 0x7f0e001d;

    public static int chat_title = 0x7f0e001e;

    public static int dashboard_action_add_category = 0x7f0e0033;

    public static int dashboard_action_add_product = 0x7f0e0034;

    public static int dashboard_action_ai_assistant = 0x7f0e0035;

    public static int dashboard_action_subscription = 0x7f0e0036;

    public static int dashboard_empty_description = 0x7f0e0037;

    public static int dashboard_empty_retry = 0x7f0e0038;

    public static int dashboard_empty_title = 0x7f0e0039;

    public static int dashboard_greeting = 0x7f0e003a;

    public static int dashboard_quick_actions = 0x7f0e003b;

    public static int dashboard_recent_placeholder = 0x7f0e003c;

    public static int dashboard_recent_section = 0x7f0e003d;

    public static int dashboard_sub_status = 0x7f0e003e;

    public static int dashboard_title = 0x7f0e003f;

    public static int dashboard_total_categories = 0x7f0e0040;

    public static int dashboard_total_products = 0x7f0e0041;

    public static int dashboard_trial_badge = 0x7f0e0042;

    public static int dashboard_trial_days_left = 0x7f0e0043;

    public static int nav_ai_assistant = 0x7f0e0082;

    public static int nav_categories = 0x7f0e0083;

    public static int nav_home = 0x7f0e0084;

    public static int nav_khata = 0x7f0e0085;

    public static int nav_products = 0x7f0e0086;

    public static int nav_profile = 0x7f0e0087;

    public static int product_add = 0x7f0e008a;

    public static int product_category = 0x7f0e008b;

    public static int product_category_none = 0x7f0e008c;

    public static int product_delete = 0x7f0e008d;

    public static int product_delete_confirm_cancel = 0x7f0e008e;

    public static int product_delete_confirm_msg = 0x7f0e008f;

    public static int product_delete_confirm_ok = 0x7f0e0090;

    public static int product_delete_confirm_title = 0x7f0e0091;

    public static int product_description = 0x7f0e0092;

    public static int product_edit = 0x7f0e0093;

    public static int product_empty_desc = 0x7f0e0094;

    public static int product_empty_title = 0x7f0e0095;

    public static int product_error_positive = 0x7f0e0096;

    public static int product_error_required = 0x7f0e0097;

    public static int product_last_updated = 0x7f0e0098;

    public static int product_name = 0x7f0e0099;

    public static int product_own_price = 0x7f0e009a;

    public static int product_retail_price = 0x7f0e009b;

    public static int product_save = 0x7f0e009c;

    public static int product_search_placeholder = 0x7f0e009d;

    public static int product_title_add = 0x7f0e009e;

    public static int product_title_details = 0x7f0e009f;

    public static int product_title_edit = 0x7f0e00a0;

    public static int product_title_list = 0x7f0e00a1;

    public static int product_toast_success_add = 0x7f0e00a2;

    public static int product_toast_success_delete = 0x7f0e00a3;

    public static int product_toast_success_edit = 0x7f0e00a4;

    public static int product_unit = 0x7f0e00a5;

    public static int product_wholesale_price = 0x7f0e00a6;

    public static int profile_field_email = 0x7f0e00a7;

    public static int profile_field_name = 0x7f0e00a8;

    public static int profile_field_phone = 0x7f0e00a9;

    public static int profile_logout = 0x7f0e00aa;

    public static int profile_section_account = 0x7f0e00ab;

    public static int profile_section_services = 0x7f0e00ac;

    public static int profile_subscription_desc = 0x7f0e00ad;

    public static int profile_subscription_title = 0x7f0e00ae;

    public static int profile_title = 0x7f0e00af;

    public static int shortage_add = 0x7f0e00b3;

    public static int shortage_cancel = 0x7f0e00b4;

    public static int shortage_delete_confirm_cancel = 0x7f0e00b5;

    public static int shortage_delete_confirm_msg = 0x7f0e00b6;

    public static int shortage_delete_confirm_ok = 0x7f0e00b7;

    public static int shortage_delete_confirm_title = 0x7f0e00b8;

    public static int shortage_edit = 0x7f0e00b9;

    public static int shortage_empty_desc = 0x7f0e00ba;

    public static int shortage_empty_title = 0x7f0e00bb;

    public static int shortage_name = 0x7f0e00bc;

    public static int shortage_notes = 0x7f0e00bd;

    public static int shortage_quantity = 0x7f0e00be;

    public static int shortage_save = 0x7f0e00bf;

    public static int shortage_search_placeholder = 0x7f0e00c0;

    public static int shortage_title = 0x7f0e00c1;

    public static int shortage_title_hindi = 0x7f0e00c2;
  }

  public static final class style {
    private style() {}

    public static int Theme_Baniyas = 0x7f0f000b;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f110000;

    public static int data_extraction_rules = 0x7f110001;
  }
}
