/*
 * Holds named int constants in a class that cannot be instantiated; callers read them as static
 * fields, and no code here computes or changes them. Most are constant expressions, which javac
 * copies into each class that uses them, while the two text-style fields are blank finals set once
 * in the static block.
 */
package app.resources;

public final class IntegerResources {
        private IntegerResources() {

        }
        public static final int status_bar_notification_info_maxnum = 2131427354;


        public static final int cancel_button_image_alpha = 2131427332;



        public static final int abc_config_activityShortDur = 2131427329;
        public static final int abc_config_activityDefaultDur = 2131427328;

        public static final int app_bar_elevation_anim_duration = 2131427330;

        public static final int bottom_sheet_slide_duration = 2131427331;

        public static final int config_tooltipAnimTime = 2131427333;

        public static final int design_snackbar_text_max_lines = 2131427334;

        public static final int design_tab_indicator_anim_duration_ms = 2131427335;
        /**
         * These two have no initializer here and are assigned in the static block, so they are not
         * constant expressions: each read fetches the field at run time, after the class has been
         * initialized.
         */
        public static final int form_main_text_style;
        public static final int form_sub_text_style;

        public static final int hide_password_duration = 2131427339;


        public static final int mtrl_btn_anim_delay_ms = 2131427344;
        public static final int mtrl_btn_anim_duration_ms = 2131427345;

        public static final int mtrl_chip_anim_duration = 2131427351;

        public static final int mtrl_tab_indicator_anim_duration_ms = 2131427352;

        public static final int show_password_duration = 2131427353;

        static {
                form_main_text_style = 2131427336;
                form_sub_text_style = 2131427337;
        }

}
