/*
 * Builds the main-menu entry list from the raw JSON resource menu_fun. The text is read whole, and
 * the config block with the highest min_version that ConnectSettings.sessionCount still reaches is
 * chosen. That block's functions array becomes EntranceConfig items, deduplicated by id and, from
 * sessionCount 10 upward, kept only when PromptManager knows their commandType. When offline, the
 * list is padded with nulls to fill the last grid row, while the static get*Id helpers separately
 * map names to resource ids by reflection on ResourceIds.
 */
package com.renvivex.swstclient.util;

import android.content.Context;

import com.renvivex.log.util.Logger;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.ConnectSettings;
import com.renvivex.swstclient.ResourceIds;
import com.renvivex.swstclient.model.EntranceConfig;
import com.renvivex.swstclient.prompt.PromptManager;
import com.renvivex.swstclient.session.SessionManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析主菜单功能配置
 */
public class MenuFunctionParser {
    private static final String TAG = "FunctionParse";
    private static final String COMMAND_TYPE_KEY = "commandType";
    private static final String ID_KEY = "id";
    private static final String FUNCTIONS_KEY = "functions";

    /**
     * Top-level array of candidate blocks, each carrying a min_version number and a functions
     * array; see getSupportConfig.
     */
    private static final String CONFIG_KEY = "config";
    private static final String MIN_VERSION_KEY = "min_version";

    private MenuFunctionParser() {
    }

    /**
     * Parse errors are only printed: the list keeps whatever items were added before the failure,
     * may be empty, and is still padded. spanCount must be positive, because zero makes the modulo
     * below throw ArithmeticException.
     */
    public static List<EntranceConfig> loadMenuFunctions(Context context,
                                                         int platformType, int spanCount) {
        String content;
        List<EntranceConfig> functions = new ArrayList<>();

        InputStream inputStream = context.getResources().openRawResource(R.raw.menu_fun);
        try {
            content = readStream(inputStream);
            JSONObject support = getSupportConfig(content);
            if (support == null) {
                Logger.error(TAG, "loadMenuFunction error:getSupportConfig return null");
            } else {
                handleFunctions(functions, support, platformType);
            }
        } catch (
                JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Slots left in the last row, e.g. spanCount 4 and 6 items give 4 - 2 = 2. A full last row
        // gives exactly spanCount, which the next check treats as nothing to add.
        int addCount = spanCount - functions.size() % spanCount;
        if (addCount != spanCount) {
            // Only offline lists get the null placeholders, so consumers of the returned list must
            // accept null entries.
            if (!SessionManager.getInstance().isOnline()) {
                //拉齐多余的最后一行item
                for (int i = 0; i < addCount; i++) {
                    functions.add(null);
                }
            }
        }
        return functions;
    }

    private static void handleFunctions(List<EntranceConfig> functions,
                                        JSONObject support, int platformType) throws JSONException {
        JSONArray jsonArray = support.getJSONArray(FUNCTIONS_KEY);
        // Below 10 every entry is offered; from 10 up, entries are also filtered by commandType.
        if (ConnectSettings.sessionCount < 10) {
            handleFunctionsLowVersion(functions, jsonArray, platformType);
        } else {
            handleFunctionsHighVersion(functions, jsonArray, platformType);
        }
    }


    /**
     * Same walk as the low-version path plus a PromptManager check on commandType. An entry
     * missing commandType or id is logged and skipped without stopping the loop.
     */
    private static void handleFunctionsHighVersion(List<EntranceConfig> functions,
                                                   JSONArray array, int platformType) {
        List<String> used = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject temp;
            try {
                temp = array.getJSONObject(i);
                int commandType = temp.getInt(COMMAND_TYPE_KEY);
                String id = temp.getString(ID_KEY);
                if (PromptManager.getInstance().containsCode(commandType)) {
                    // The first entry with a given id wins. The id is marked used even when
                    // addItem then rejects that entry for the platform, so later entries with the
                    // same id are skipped too.
                    if (!used.contains(id)) {
                        addItem(functions, platformType, temp);
                        used.add(id);
                    }
                }
            } catch (JSONException e) {
                Logger.error(TAG, "onHandleFunctionForHighVersion", e);
                e.printStackTrace();
            }

        }
    }

    private static void handleFunctionsLowVersion(List<EntranceConfig> functions,
                                                  JSONArray array, int platformType) {
        List<String> used = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject temp;
            try {
                temp = array.getJSONObject(i);
                String id = temp.getString(ID_KEY);
                if (!used.contains(id)) {
                    addItem(functions, platformType, temp);
                    used.add(id);
                }
            } catch (JSONException e) {
                Logger.error(TAG, "onHandleFunctionForLowVersion", e);
                e.printStackTrace();
            }
        }
    }

    /**
     * EntranceConfig may reject the entry for this platformType; the rejection is logged and the
     * item is left out of the list.
     */
    private static void addItem(List<EntranceConfig> functions,
                                int platformType, JSONObject temp) {
        try {
            functions.add(new EntranceConfig(temp, platformType));
        } catch (EntranceConfig.UnsupportedPlatformException e) {
            Logger.error(TAG, "addItemsInList", e);
        }
    }

    /**
     * 根据文件流，解析内容
     * <p>
     * 文件内容为json字符串
     *
     * @param inputStream 文件流
     * @return 文件内容
     * @throws IOException 读文件异常
     */
    private static String readStream(InputStream inputStream) throws IOException {
        // Reads in 128-byte chunks and decodes each chunk separately with the platform default
        // charset before appending.
        int len = 0;
        byte[] buf = new byte[128];
        StringBuilder result = new StringBuilder();
        while ((len = inputStream.read(buf)) != -1) {
            result.append(new String(buf, 0, len));
        }
        return result.toString();
    }

    /**
     * 获取主菜单文件中 drawable的id
     *
     * @param field drawable在主菜单文件中的字段
     * @return drawable id
     */
    public static int getDrawableId(String field) {
        try {
            // The named field must exist on ResourceIds.DrawableIds as a public static int. An
            // unknown name falls back to bg_audio_normal.
            Field iconId = ResourceIds.DrawableIds.class.getField(field);
            return (int) iconId.get(null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return R.drawable.bg_audio_normal;
    }

    public static int getViewId(String field) {
        try {
            // Same reflection lookup on ResourceIds.ViewIds; an unknown name yields the
            // empty_entrance view id instead.
            Field iconId = ResourceIds.ViewIds.class.getField(field);
            return (int) iconId.get(null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return R.id.empty_entrance;
    }

    public static int getIconId(String icon) {
        try {
            // Reflection on ResourceIds.IconIds, with the same bg_audio_normal fallback as
            // getDrawableId.
            Field iconId = ResourceIds.IconIds.class.getField(icon);
            return (int) iconId.get(null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return R.drawable.bg_audio_normal;
    }

    /**
     * 返回 min_version 最大数值并且 小于等于当前版本 的配置
     *
     * @param json 当前配置文件内容
     * @return min_version最大数值的配置
     */
    private static JSONObject getSupportConfig(String json) throws JSONException {
        JSONObject result = null;
        String configKey = CONFIG_KEY;
        String minVersionKey = MIN_VERSION_KEY;
        JSONObject object = new JSONObject(json);
        JSONArray config = object.getJSONArray(configKey);
        int len = config.length();
        // Starting at 0 means only blocks with a positive min_version can be chosen. If none
        // qualifies, the method returns null.
        int tempVersion = 0;
        for (int i = 0; i < len; i++) {
            JSONObject temp = config.getJSONObject(i);
            int minVersion = temp.getInt(minVersionKey);
            // Keeps the largest min_version not above sessionCount, whatever the array order. For
            // example, versions 1, 5, 3 with sessionCount 4 select 1, skip 5, then replace 1 with
            // 3.
            if (minVersion > tempVersion) {
                if (ConnectSettings.sessionCount >= minVersion) {
                    result = temp;
                    tempVersion = minVersion;
                }
            }
        }
        return result;
    }
}
