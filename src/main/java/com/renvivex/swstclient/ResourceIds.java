package com.renvivex.swstclient;

import com.renvivex.screensharepro.client.R;

/**
 * Resource ids looked up by name. MenuFunctionParser reads the drawable, view id and label of each
 * function-menu entry from raw/menu_fun by field name in the nested classes below, so every name
 * that menu_fun uses has a field here; the values are the generated R's.
 */
public final class ResourceIds {

    private ResourceIds() {
    }

    /**
     * Menu entry icons (menu_fun "drawable").
     */
    public static final class DrawableIds {
        public static final int icon_function_camera = R.drawable.icon_function_camera;
        public static final int icon_function_media = R.drawable.icon_function_media;
        public static final int icon_function_photo = R.drawable.icon_function_photo;
        public static final int icon_function_document = R.drawable.icon_function_document;
        public static final int icon_function_controller = R.drawable.icon_function_controller;
        public static final int icon_function_desktop = R.drawable.icon_function_desktop;
    }

    /**
     * Menu entry view ids (menu_fun "id").
     */
    public static final class ViewIds {
        public static final int camera_entrance = R.id.camera_entrance;
        public static final int av_list_entrance = R.id.av_list_entrance;
        public static final int photo_list_entrance = R.id.photo_list_entrance;
        public static final int document_list_entrance = R.id.document_list_entrance;
        public static final int controller_entrance = R.id.controller_entrance;
        public static final int desktop_entrance = R.id.desktop_entrance;
    }

    /**
     * Menu entry labels (menu_fun "name"): string ids.
     */
    public static final class IconIds {
        public static final int function_camera = R.string.function_camera;
        public static final int function_media = R.string.function_media;
        public static final int function_photo = R.string.function_photo;
        public static final int function_document = R.string.function_document;
        public static final int function_controller = R.string.function_controller;
        public static final int function_desktop = R.string.function_desktop;
    }

    public static final class styleable {
        /**
         * Indexes 0 max, 1 ring colour, 2 progress colour, 3 ring width, 4 style.
         */
        public static final int[] RoundProgressBar = R.styleable.RoundProgressBar;
    }
}
