/*
 * Maps names to fixed int identifiers; the classes have no behavior, only static fields for code
 * elsewhere to read. Values come in two forms. Some are initialized on their declaration line,
 * which makes them compile-time constants that javac copies into every class using them. The rest
 * are blank finals, filled in by the single static block at the bottom. Reading an inline constant
 * needs no class loading, but reading any field of the second form makes the JVM initialize
 * ViewIds and run that block before the value is returned.
 */
package app.resources;

/**
 * The class is final and has a private constructor, so it is never extended or instantiated;
 * callers use static access such as ViewIds.ok_btn.
 */
public final class ViewIds {

        /**
         * Private, so no instance can be made from outside; the explicit super() adds nothing to
         * what the compiler would insert.
         */
        private ViewIds() {
                super();
        }


        /**
         * Blank finals like this one have no initializer. The compiler rejects the class unless
         * the static block assigns each of them exactly once, so adding or removing such a name
         * here means editing that block as well.
         */
        public static final int webContentView;
        public static final int webLoadingView;



        public static final int close_view;




        /**
         * ok_btn (2131362925) and cancel_btn (2131362159) are declared side by side but sit far
         * apart in the static block, which is ordered by name.
         */
        public static final int ok_btn;
        public static final int cancel_btn;

        public static final int message_textview;

        /**
         * Initialized inline, so this is a constant expression. Code that references it holds its
         * own copy of 2131363518, and changing the number here does not reach that code until it
         * is recompiled.
         */
        public static final int viewholder_local_bubble_message_textview = 2131363518;

        public static final int custom_snack_msg;




        public static final int chat_text;






        /**
         * Its value 2131363517 sits just below viewholder_local_bubble_message_textview at
         * 2131363518 and viewholder_remote_bubble_options_recycler at 2131363519. Across the shown
         * values the numbers rise with the name in character-code order, which helps when placing
         * a new entry, but nothing enforces this.
         */
        public static final int viewholder_local_bubble_container = 2131363517;
        public static final int viewholder_remote_bubble_options_recycler = 2131363519;


        /**
         * carousel_recycler and carousel_title are inline constants, while carousel_options_view
         * and carousel_items_view are set in the static block. Only the first two can therefore
         * serve as case labels in a switch over an int id.
         */
        public static final int carousel_recycler = 2131362199;
        public static final int carousel_title = 2131362200;
        public static final int carousel_options_view;
        public static final int carousel_items_view;

        /**
         * With the static-block values included, the chat_element_ names take 2131362259 to
         * 2131362263 in name order: bubble_view is 259, carousel_items_view 260,
         * extended_bubble_view 261, inline_options_view 262 and options_view 263.
         */
        public static final int chat_element_bubble_view;
        public static final int chat_element_carousel_items_view = 2131362260;
        public static final int chat_element_options_view;
        public static final int chat_element_inline_options_view = 2131362262;
        public static final int carousel_info_view = 2131362196;
        public static final int input_send_view = 2131362709;
        public static final int viewholder_carousel_item_image = 2131363513;
        public static final int viewholder_carousel_item_title = 2131363516;
        public static final int viewholder_carousel_item_subtitle = 2131363515;
        public static final int viewholder_carousel_item_persistent_options = 2131363514;

        public static final int option_button;
        public static final int cr_info_icon = 2131362351;
        public static final int cr_info_text = 2131362352;
        public static final int chat_element_extended_bubble_view;

        /**
         * The ce_bubble_ names run without gaps from ce_bubble_back at 2131362201 to
         * ce_bubble_timestamp at 2131362218. They are split between inline values and the static
         * block, so a given number may be found in either place.
         */
        public static final int ce_bubble_container = 2131362203;
        public static final int ce_bubble_back;
        public static final int ce_bubble_icon;
        public static final int ce_bubble_text_stub;

        public static final int ce_bubble_extra_stub;
        public static final int ce_bubble_status = 2131362216;
        public static final int ce_bubble_timestamp = 2131362218;
        public static final int ce_bubble_inner_options = 2131362212;
        public static final int ce_bubble_internal_options;

        public static final int ce_bubble_readmore_container;
        public static final int ce_bubble_readmore_text;

        /**
         * The ce_ex_bubble_ names continue that run from 2131362219 to 2131362224. The compiler
         * does not check whether two names share a value, so a new number has to be kept clear of
         * existing runs by hand.
         */
        public static final int ce_ex_bubble_container = 2131362219;
        public static final int ce_ex_bubble_container2 = 2131362220;

        public static final int ce_ex_bubble_content_icon = 2131362221;
        public static final int ce_ex_bubble_content_text = 2131362222;

        public static final int ce_ex_bubble_inner_options = 2131362223;
        public static final int ce_ex_bubble_readmore_text = 2131362224;
        public static final int ce_bubble_details_container = 2131362208;
        public static final int ce_bubble_bottom_statusbar = 2131362202;
        public static final int ce_bubble_content_text_view = 2131362207;

        public static final int ce_bubble_details_stub;

        public static final int ce_bubble_content_icon = 2131362205;
        public static final int ce_bubble_content_chat_text = 2131362204;
        public static final int ce_bubble_content_text = 2131362206;

        /**
         * ce_items_container (2131362225) and ce_options_container (2131362226) are inline. Every
         * c_item_ name takes its value from the static block, in the range 2131362147 to
         * 2131362153.
         */
        public static final int ce_items_container = 2131362225;
        public static final int c_item_title;
        public static final int c_item_description;
        public static final int c_item_thumb;
        public static final int c_item_constraint;
        public static final int c_item_text_container;

        // options container
        public static final int ce_options_container = 2131362226;
        public static final int c_item_options_container;

        public static final int c_item_inner_options_text;

        public static final int chatRecyclerView;
        /**
         * persistent_option_button is 2131363007, and the numbered ones follow at 2131363008 to
         * 2131363011, so button1 to button4 are 1 to 4 above it. Nothing here defines that offset,
         * so code still refers to each one by name.
         */
        public static final int persistent_option_button1 = 2131363008;
        public static final int persistent_option_button2 = 2131363009;

        public static final int in_progress;
        public static final int persistent_option_button;
        public static final int persistent_option_button3= 2131363010;

        public static final int persistent_option_button4 = 2131363011;
        public static final int statusbar_status;
        public static final int statusbar_timestamp;
        /**
         * fb_container, fb_label, fb_no and fb_yes get the consecutive values 2131362572 to
         * 2131362575 from the static block.
         */
        public static final int fb_container;

        public static final int fb_label;
        public static final int fb_no;
        public static final int fb_yes;

        public static final int input_views;
        /**
         * user_input_container2, user_input_custom_container and user_input_send_view are inline
         * at 2131363467 to 2131363469. send_view_container and input_views, declared nearby, are
         * set later in the static block.
         */
        public static final int user_input_container2 = 2131363467;
        public static final int user_input_custom_container = 2131363468;
        public static final int user_input_send_view = 2131363469;
        public static final int send_view_container;

        public static final int text_input_field;

        public static final int input_upload_view;
        public static final int upload_view = 2131363461;

        /**
         * All the selection, option and form_ names here are blank finals. form_fields_container,
         * form_fields_scrollview, form_submit_button and form_title run from 2131362620 to
         * 2131362623.
         */
        public static final int selection_field;
        public static final int selectionErrorTextView;
        public static final int optionName;
        public static final int optionAvailableLabel;
        public static final int form_fields_scrollview;

        public static final int form_title;
        public static final int form_fields_container;
        public static final int form_submit_button;

        public static final int fragment_conversation_background;
        public static final int conversation_container;
        public static final int floating_cmp;

        /**
         * The six barrier_ fields are set in the static block to 2131362080 through 2131362085,
         * while chronometer, declared among them, is inline at 2131362278. Each value is written
         * out explicitly, so declaration order has no effect on the numbers.
         */
        public static final int barrier_fb_top;
        public static final int barrier_bubble_bottom;

        public static final int chronometer = 2131362278;
        public static final int barrier_icon_start;
        public static final int barrier_icon_end;

        public static final int barrier_icon_bottom;
        public static final int rating_field;
        public static final int barrier_channel_top;
        public static final int bc_form_rating;

        /**
         * bc_form_additional_heading is the only bc_form_ name set inline, at 2131362089. The
         * others run from bc_form_rating at 2131362090 to bc_form_text_layout at 2131362095 in the
         * static block.
         */
        public static final int bc_form_additional_heading = 2131362089;
        public static final int bc_form_rating_title;

        //form fields
        public static final int bc_form_text_layout;
        public static final int bc_form_select_spinner;

        public static final int bc_form_text_field;

        public static final int bc_form_selection_label;

        /**
         * email_edit (2131362503) is one below email_label (2131362504), which follows name order
         * rather than declaration order.
         */
        public static final int email_label;
        public static final int email_edit;
        public static final int b_autocomplete;
        public static final int header_text;
        public static final int search_bar = 2131363136;



        /**
         * Every field from action0 to wrap_content is inline except timestamp_status, which the
         * static block sets to 2131363423, one above timestamp.
         */
        public static final int action0 = 2131361872;
        public static final int action_bar = 2131361874;
        public static final int action_bar_activity_content = 2131361875;
        public static final int action_bar_container = 2131361876;
        public static final int action_bar_root = 2131361877;
        public static final int action_bar_spinner = 2131361878;
        public static final int action_bar_subtitle = 2131361879;
        public static final int action_bar_title = 2131361880;
        public static final int action_container = 2131361889;
        public static final int action_context_bar = 2131361890;
        public static final int action_divider = 2131361893;
        public static final int action_image = 2131361902;
        public static final int action_menu_divider = 2131361919;
        public static final int action_menu_presenter = 2131361920;
        public static final int action_mode_bar = 2131361921;
        public static final int action_mode_bar_stub = 2131361922;
        public static final int action_mode_close_button = 2131361923;
        public static final int action_text = 2131361943;
        public static final int actions = 2131361947;
        public static final int activity_chooser_view_content = 2131361952;
        public static final int add = 2131361964;
        public static final int alertTitle = 2131362002;
        public static final int async = 2131362028;

        public static final int blocking = 2131362097;
        public static final int bottom = 2131362124;
        public static final int buttonPanel = 2131362140;
        public static final int cancel_action = 2131362158;
        public static final int checkbox = 2131362268;
        public static final int container = 2131362323;
        public static final int content = 2131362324;
        public static final int contentPanel = 2131362325;
        public static final int coordinator = 2131362335;
        public static final int custom = 2131362358;
        public static final int customPanel = 2131362359;
        public static final int decor_content_parent = 2131362375;
        public static final int default_activity_button = 2131362376;
        public static final int design_bottom_sheet = 2131362388;
        public static final int design_menu_item_action_area = 2131362389;
        public static final int design_menu_item_action_area_stub = 2131362390;
        public static final int design_menu_item_text = 2131362391;
        public static final int design_navigation_view = 2131362392;
        public static final int edit_query = 2131362490;
        public static final int end = 2131362510;
        public static final int end_padder = 2131362518;
        public static final int expanded_menu = 2131362547;

        /**
         * expand_activities_button (2131362545) sorts before expanded_menu (2131362547) because
         * the underscore has a lower character code than the letter e. This is why declaration
         * order and numeric order differ here.
         */
        public static final int expand_activities_button = 2131362545;
        public static final int image = 2131362695;
        public static final int info = 2131362705;
        public static final int icon = 2131362689;
        public static final int icon_group = 2131362691;
        public static final int id = 2131362693;
        public static final int italic = 2131362716;
        public static final int item_touch_helper_previous_elevation = 2131362731;
        public static final int left = 2131362750;
        /**
         * line1 and line3 hold the adjacent values 2131362753 and 2131362754; a digit suffix in a
         * name does not fix its value.
         */
        public static final int line1 = 2131362753;
        public static final int line3 = 2131362754;
        public static final int list = 2131362756;
        public static final int list_item = 2131362758;
        public static final int message = 2131362814;
        public static final int media_actions = 2131362811;
        public static final int middle = 2131362818;
        public static final int mtrl_child_content_container = 2131362846;
        public static final int mtrl_internal_children_alpha_tag = 2131362847;
        public static final int navigation_header_container = 2131362870;
        public static final int notification_background = 2131362917;
        public static final int notification_main_column = 2131362918;
        public static final int notification_main_column_container = 2131362919;
        public static final int parentPanel = 2131362950;
        public static final int parent_matrix = 2131362951;
        public static final int right_icon = 2131363110;
        public static final int right_side = 2131363111;
        public static final int scrollIndicatorDown = 2131363129;
        public static final int scrollIndicatorUp = 2131363130;
        public static final int scrollView = 2131363131;
        public static final int scrollable = 2131363133;
        public static final int search_badge = 2131363135;

        public static final int search_button = 2131363138;
        public static final int search_close_btn = 2131363139;
        public static final int search_edit_frame = 2131363140;
        public static final int search_go_btn = 2131363141;
        public static final int search_mag_icon = 2131363142;
        public static final int search_plate = 2131363147;
        public static final int search_src_text = 2131363149;
        public static final int search_voice_btn = 2131363152;
        public static final int shortcut = 2131363221;
        public static final int snackbar_action = 2131363271;
        public static final int snackbar_text = 2131363272;
        public static final int spacer = 2131363275;
        public static final int src_atop = 2131363281;
        public static final int src_in = 2131363282;
        public static final int src_over = 2131363283;
        public static final int split_action_bar = 2131363278;
        public static final int start = 2131363286;
        public static final int status_bar_latest_event_content = 2131363302;
        public static final int submenuarrow = 2131363319;
        public static final int submit_area = 2131363321;
        public static final int tabMode = 2131363338;
        public static final int tag_transition_group = 2131363349;
        public static final int tag_unhandled_key_event_manager = 2131363350;
        public static final int tag_unhandled_key_listeners = 2131363351;
        public static final int textSpacerNoButtons = 2131363394;
        /**
         * text (2131363388) and text2 (2131363389) come before textSpacerNoButtons (2131363394)
         * because digits and capitals sort below lowercase letters. The same rule puts
         * text_input_field at 2131363401, between textSpacerNoTitle (2131363395) and
         * textinput_counter (2131363404).
         */
        public static final int text = 2131363388;
        public static final int text2 = 2131363389;
        public static final int textSpacerNoTitle = 2131363395;
        public static final int textinput_counter = 2131363404;
        public static final int textinput_error = 2131363405;
        public static final int textinput_helper_text = 2131363406;
        public static final int timestamp = 2131363422;
        public static final int timestamp_status;

        /**
         * title_template is declared first but has the highest value of the three, 2131363426,
         * after title at 2131363424 and titleDividerNoCustom at 2131363425.
         */
        public static final int title_template = 2131363426;
        public static final int title = 2131363424;
        public static final int titleDividerNoCustom = 2131363425;
        public static final int time = 2131363416;
        public static final int top = 2131363432;
        public static final int topPanel = 2131363434;
        public static final int touch_outside = 2131363441;
        public static final int transition_current_scene = 2131363446;
        public static final int transition_layout_save = 2131363447;
        public static final int transition_position = 2131363448;
        public static final int transition_scene_layoutid_cache = 2131363449;
        public static final int transition_transform = 2131363450;
        public static final int up = 2131363456;
        public static final int view_offset_helper = 2131363509;
        public static final int visible = 2131363520;
        public static final int wrap_content = 2131363557;

        /**
         * Despite its name, this holds the ordinary value 2131362907, like the other fields;
         * nothing in the class treats it specially.
         */
        public static final int none = 2131362907;

        /**
         * These two names begin with capitals, and their values 2131361793 and 2131361794 are the
         * lowest in the class, consistent with capitals sorting before lowercase letters.
         */
        public static final int AlignLTR = 2131361793;
        public static final int AlignRTL = 2131361794;

        /**
         * This group mixes blank finals (additional_heading, article_*, auto_row, back_image) with
         * inline constants. The article_ names fall between 2131362018 and 2131362026 with gaps,
         * while the fragment_article_ names fill 2131362625 to 2131362630.
         */
        public static final int additional_heading;
        public static final int article_body;
        public static final int article_channeling;
        public static final int article_progressbar;
        public static final int article_title;
        public static final int article_webview;
        public static final int auto = 2131362029;
        public static final int auto_row;
        public static final int back_image;
        public static final int center = 2131362227;
        public static final int channelIcon = 2131362248;
        public static final int channelItemLayout = 2131362249;
        public static final int channelName = 2131362250;
        public static final int clamp = 2131362279;
        public static final int completion_input = 2131362303;
        public static final int fill = 2131362579;
        public static final int filled = 2131362582;
        public static final int fixed = 2131362615;
        public static final int forever = 2131362619;
        public static final int fragment_article_body = 2131362625;
        public static final int fragment_article_channeling_recycler = 2131362626;
        public static final int fragment_article_feedbackLayout_container = 2131362627;
        public static final int fragment_article_progressbar = 2131362628;
        public static final int fragment_article_title = 2131362629;
        public static final int fragment_article_webview = 2131362630;
        public static final int fragment_conversation_input_view = 2131362638;
        public static final int ghost_view = 2131362654;
        public static final int gone = 2131362656;
        public static final int group_divider = 2131362667;
        public static final int home = 2131362679;
        public static final int invisible = 2131362714;
        public static final int labeled = 2131362744;
        public static final int largeLabel = 2131362745;
        public static final int linearLayout3 = 2131362755;
        public static final int listMode = 2131362757;
        public static final int masked = 2131362808;
        public static final int mini = 2131362819;
        public static final int mirror = 2131362821;
        public static final int multiply = 2131362859;
        public static final int normal = 2131362908;
        public static final int outline = 2131362943;
        public static final int packed = 2131362945;
        public static final int parallax = 2131362948;
        public static final int parent = 2131362949;
        public static final int percent = 2131363002;
        public static final int pin = 2131363016;
        public static final int prechat_text = 2131363022;
        public static final int progress = 2131363033;
        public static final int progress_circular = 2131363038;
        public static final int progress_horizontal = 2131363041;
        public static final int radio = 2131363057;
        public static final int repeat = 2131363100;
        public static final int right = 2131363109;
        public static final int save_non_transition_alpha = 2131363120;
        public static final int screen = 2131363126;
        public static final int scrollDownFb = 2131363128;
        public static final int select_dialog_listview = 2131363156;
        public static final int selected = 2131363158;
        public static final int smallLabel = 2131363227;
        public static final int spread = 2131363279;
        public static final int spread_inside = 2131363280;
        public static final int standard = 2131363285;
        public static final int stretch = 2131363317;
        public static final int uniform = 2131363454;
        public static final int unlabeled = 2131363455;
        public static final int wrap = 2131363556;

        static {
                // Runs once, at class initialization, which the first read of any blank final
                // triggers. Entries are sorted by name, and each field keeps its assigned value
                // for as long as the class is loaded.
                additional_heading = 2131361970;
                article_body = 2131362018;
                article_channeling = 2131362019;
                article_progressbar = 2131362023;
                article_title = 2131362025;
                article_webview = 2131362026;
                auto_row = 2131362031;
                b_autocomplete = 2131362060;
                back_image = 2131362063;
                barrier_bubble_bottom = 2131362080;
                barrier_channel_top = 2131362081;
                barrier_fb_top = 2131362082;
                barrier_icon_bottom = 2131362083;
                barrier_icon_end = 2131362084;
                barrier_icon_start = 2131362085;
                bc_form_rating = 2131362090;
                bc_form_rating_title = 2131362091;
                bc_form_select_spinner = 2131362092;
                bc_form_selection_label = 2131362093;
                bc_form_text_field = 2131362094;
                bc_form_text_layout = 2131362095;
                c_item_constraint = 2131362147;
                c_item_description = 2131362148;
                c_item_inner_options_text = 2131362149;
                c_item_options_container = 2131362150;
                c_item_text_container = 2131362151;
                c_item_thumb = 2131362152;
                c_item_title = 2131362153;
                cancel_btn = 2131362159;
                carousel_items_view = 2131362197;
                carousel_options_view = 2131362198;
                ce_bubble_back = 2131362201;
                ce_bubble_details_stub = 2131362209;
                ce_bubble_extra_stub = 2131362210;
                ce_bubble_icon = 2131362211;
                ce_bubble_internal_options = 2131362213;
                ce_bubble_readmore_container = 2131362214;
                ce_bubble_readmore_text = 2131362215;
                ce_bubble_text_stub = 2131362217;
                chatRecyclerView = 2131362257;
                chat_element_bubble_view = 2131362259;
                chat_element_extended_bubble_view = 2131362261;
                chat_element_options_view = 2131362263;
                chat_text = 2131362264;
                close_view = 2131362290;
                conversation_container = 2131362334;
                custom_snack_msg = 2131362360;
                email_edit = 2131362503;
                email_label = 2131362504;
                fb_container = 2131362572;
                fb_label = 2131362573;
                fb_no = 2131362574;
                fb_yes = 2131362575;
                floating_cmp = 2131362617;
                form_fields_container = 2131362620;
                form_fields_scrollview = 2131362621;
                form_submit_button = 2131362622;
                form_title = 2131362623;
                fragment_conversation_background = 2131362637;
                header_text = 2131362671;
                in_progress = 2131362704;
                input_upload_view = 2131362710;
                input_views = 2131362711;
                message_textview = 2131362816;
                ok_btn = 2131362925;
                optionAvailableLabel = 2131362935;
                optionName = 2131362936;
                option_button = 2131362938;
                persistent_option_button = 2131363007;
                rating_field = 2131363059;
                selectionErrorTextView = 2131363164;
                selection_field = 2131363165;
                send_view_container = 2131363168;
                statusbar_status = 2131363303;
                statusbar_timestamp = 2131363304;
                text_input_field = 2131363401;
                timestamp_status = 2131363423;
                // webContentView and webLoadingView end the sorted list at 2131363535 and
                // 2131363536. A new blank final has to be declared above and assigned in this
                // block, and placing it in name order keeps the list easy to search.
                webContentView = 2131363535;
                webLoadingView = 2131363536;
        }

}
