package com.talritia.mainres;

public final class R {
  private R() {}

  public static final class string {
    private string() {}

    public static int default_web_client_id = 2131755127;

    public static int facebook_app_id = 2131755128;

    public static int fb_login_protocol_scheme = 2131755132;

    public static int firebase_database_url = 2131755141;

    public static int ga_trackingId = 2131755142;

    public static int gcm_defaultSenderId = 2131755144;

    public static int google_api_key = 2131755148;

    public static int google_app_id = 2131755149;

    public static int google_crash_reporting_api_key = 2131755150;

    public static int google_storage_bucket = 2131755151;

    public static int project_id = 2131755159;

    public static int action_settings = 2131755040;

    public static int hello_world = 2131755152;

    public static int title_activity_other = 2131755347;
  }

  public static final class style {
    private style() {}

    public static int AppBaseTheme = 2131820549;

    public static int Theme_Dialog_Custom = 2131820823;
  }

  public static final class xml {
    private xml() {}

    public static int network_security_config = 2131951619;

    public static int provider_paths = 2131951620;
  }

  public static final class menu {
    private menu() {}

    public static int main = 2131558400;
  }

  public static final class dimen {
    private dimen() {}

    public static int activity_horizontal_margin = 2131165265;

    public static int activity_vertical_margin = 2131165266;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher = 2131230917;

    public static int app_icon = 2131230879;
  }

  public static final class id {
    private id() {}

    public static int action_settings = 2131296311;
  }

  public static final class layout {
    private layout() {}

    public static int activity_main = 2131492892;
  }

  public static final class raw {
    private raw() {}

    public static int zhandou = 2131689477;

    public static int app_whiteicon = 2131689472;
  }
}
