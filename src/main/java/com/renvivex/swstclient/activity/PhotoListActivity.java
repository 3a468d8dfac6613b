/*
 * Lets the user pick an album from a drop-down list under the title while a PhotoChartFragment
 * fills the content area. On creation it registers PhotoListHandler, adds the fragment and asks
 * for the album paths; the replies reach eventListener, which fills the list adapter and shows the
 * last path segment as the title. Selecting an album marks it in checkedMap, which is handed to
 * the adapter, and sends ACTION_FIND_PHOTO_LIST with its index. The list opens and closes by
 * animating its height between 0 and the total item height, and its view tag records the target
 * state while the overlay shows as long as the list is open.
 */
package com.renvivex.swstclient.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.FragmentManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvivex.config.event.Event;
import com.renvivex.config.listener.EventListener;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.adapter.PhotoPopupAdapter;
import com.renvivex.swstclient.event.ClassRegistrationController;
import com.renvivex.swstclient.event.PhotoListHandler;
import com.renvivex.swstclient.fragment.PhotoChartFragment;
import com.renvivex.swstclient.prompt.PromptManager;
import com.renvivex.swstclient.util.BitmapUtils;
import com.renvivex.swstclient.util.EventReporter;
import com.renvivex.swstclient.util.FragmentUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 图片相册的展示界面
 */
public class PhotoListActivity extends EventActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Tag under which the fragment is added, so the same fragment can be found again after
     * recreation.
     */
    private static final String FRAGMENT_TAG = "char_fragment";
    private FragmentManager fragmentManager;
    private PhotoChartFragment albumFragment;

    private TextView titleView;
    private Drawable showIcon;
    private Drawable hideIcon;
    private ImageView backButton;
    private ListView listView; //PopUpWindow展示的相册列表
    private View overlayLayer; //全局遮罩层

    private PhotoPopupAdapter albumAdapter;
    private List<String> albumPaths;
    private HashMap<Integer, Boolean> checkedMap; //对应Item是否Checked的集合

    /**
     * Index of the selected album; each refresh clamps it to the new list size.
     */
    private int selectedIndex;
    /**
     * Height of the open list in pixels, the item count times itemHeight; recomputed whenever the
     * adapter's items change.
     */
    private int expandedHeight;
    /**
     * Stored as the list's view tag to record the target state of the last toggle; the animation
     * end listener and setupContainer read it.
     */
    private final String SHOW_TAG = "show";
    private final String HIDE_TAG = "hide";
    private final int ANIM_DURATION = 400;
    /**
     * Height of one row from resources, used to size the open list.
     */
    private int itemHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        itemHeight = getResources().getDimensionPixelSize(R.dimen.photo_file_list_item_height);
        setContentView(R.layout.activity_photo_list);
        // Registers PhotoListHandler; finish unregisters it.
        dispatchEvent(new Event(ClassRegistrationController.ACTION_PUT), PhotoListHandler.class);
        initViews();
        overlayLayer = findViewById(R.id.activity_layer);

        initListView();
        // The overlay starts hidden to match the collapsed list; tapping it later toggles the list
        // through onClick.
        overlayLayer.setVisibility(View.GONE);
        overlayLayer.setOnClickListener(this);

        fragmentManager = getFragmentManager();
        // After recreation the fragment manager already holds the fragment under FRAGMENT_TAG, so
        // it is fetched rather than built again.
        if (savedInstanceState != null) {
            albumFragment = (PhotoChartFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        } else {
            albumFragment = PhotoChartFragment.newInstance(getPageCount());
        }
        FragmentUtils.addFragment(R.id.activity_content, fragmentManager, albumFragment, FRAGMENT_TAG);
        subscribeTopics(eventListener, PhotoListHandler.ACTION_FIND_ALBUM_NAME_LIST,
                PhotoListHandler.ACTION_REFRESH_PHOTO_LIST);
        // Requests the album paths; the reply arrives at eventListener as
        // ACTION_FIND_ALBUM_NAME_LIST.
        dispatchEventTo(new Event(PhotoListHandler.ACTION_FIND_ALBUM_NAME_LIST), eventListener);
    }

    /**
     * Gives the fragment 2 when the prompt manager contains code 14, otherwise 1.
     */
    private int getPageCount() {
        return PromptManager.getInstance().containsCode(14) ? 2 : 1;
    }

    private EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(Event event, Object... objects) {
            // The first path becomes the title as the text after its last slash: a path ending in
            // /DCIM/Camera shows Camera, and a path with no slash is shown whole. A null or empty
            // reply leaves the views unchanged.
            if (event.equals(PhotoListHandler.ACTION_FIND_ALBUM_NAME_LIST)) {
                albumPaths = (List<String>) objects[0];
                if (albumPaths != null && !albumPaths.isEmpty()) {
                    titleView.setText(albumPaths.get(0).substring(albumPaths.get(0).lastIndexOf('/') + 1));
                    albumAdapter = new PhotoPopupAdapter(PhotoListActivity.this, albumPaths, checkedMap);
                    listView.setAdapter(albumAdapter);
                    expandedHeight = computeListHeight(listView);
                    overlayLayer.setVisibility(View.GONE);
                }
            } else if (event.equals(PhotoListHandler.ACTION_REFRESH_PHOTO_LIST)) {
                // A refresh reuses the adapter when there is one, then reselects the same album,
                // clamped to the last index. For example, with selectedIndex 4 and three albums,
                // index 2 is selected.
                albumPaths = (List<String>) objects[0];
                if (albumAdapter == null) {
                    albumAdapter = new PhotoPopupAdapter(PhotoListActivity.this, albumPaths, checkedMap);
                    listView.setAdapter(albumAdapter);
                } else {
                    albumAdapter.setItems(albumPaths);
                }
                expandedHeight = computeListHeight(listView);
                if (selectedIndex >= albumPaths.size()) {
                    onRotationChanged(albumPaths.size() - 1);
                } else {
                    onRotationChanged(selectedIndex);
                }
            }
        }
    };

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.photo_back_imageView);
        titleView = (TextView) findViewById(R.id.photo_title_textView);
        showIcon = getDrawable(R.drawable.icon_photo_show);
        hideIcon = getDrawable(R.drawable.icon_photo_hide);
        // Calls onCancel to put the collapsed-state icon on the title.
        onCancel();
        backButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
    }

    /**
     * Puts showIcon to the right of the title for the collapsed list; onFinish puts hideIcon there
     * for the open list.
     */
    private void onCancel() {
        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, showIcon, null);
    }

    private void onFinish() {
        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, hideIcon, null);
    }

    /**
     * The list starts collapsed at height 0 with HIDE_TAG, and item 0 is marked checked before any
     * adapter exists, so the first album appears selected.
     */
    private void initListView() {
        listView = (ListView) findViewById(R.id.activity_popup_listView);
        checkedMap = new HashMap<>();
        checkedMap.put(0, true);
        listView.setOnItemClickListener(this);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = 0;
        listView.setLayoutParams(params);
        listView.setTag(HIDE_TAG);
        onCancel();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 计算ListView中Item总高度
     *
     * @param listView 需要进行高度计算的列表
     * @return Item总高度
     */
    private int computeListHeight(ListView listView) {
        // For example, 5 albums at 120 px each give 600 px. The list must already have an adapter.
        return listView.getAdapter().getCount() * itemHeight;
    }

    /**
     * 当点击标题时展开或者隐藏ListView，改变样式以及ListView的高度
     * 进行切换时的动画效果
     */
    private void toggleList() {

        // A height above 0 means the list is open or opening, so it closes; otherwise it opens to
        // expandedHeight. The tag is set first because the end listener reads it to choose the
        // icon and overlay state.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int start = params.height;
        int end;
        if (start > 0) { //当前列表的高度>0时表示显示列表
            listView.setTag(HIDE_TAG);
            end = 0;
        } else {
            listView.setTag(SHOW_TAG);
            end = expandedHeight;
        }
        animateListHeight(params, start, end);
    }

    private void animateListHeight(final ViewGroup.LayoutParams params, int start, int end) {
        // Each frame writes the animated height into the same layout params and applies them
        // again, which resizes the list.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.height = (int) valueAnimator.getAnimatedValue();
                listView.setLayoutParams(params);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The icon and overlay change only after the height animation ends.
                if (HIDE_TAG.equals(listView.getTag())) {
                    onCancel();
                    overlayLayer.setVisibility(View.GONE);
                } else {
                    onFinish();
                    overlayLayer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        valueAnimator.setDuration(ANIM_DURATION);
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.start();
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.activity_layer:
            case R.id.photo_title_textView:
                toggleList();
                break;
            case R.id.photo_back_imageView:
                setupContainer();
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Selects the album first, then toggles the list closed.
        onRotationChanged(position);
        toggleList();
    }

    /**
     * Clears every checked flag, marks position and redraws the list, so albumAdapter must already
     * exist. Only with a non-empty album list does it update selectedIndex and the title and send
     * ACTION_FIND_PHOTO_LIST with the index.
     */
    private void onRotationChanged(int position) {
        //点击的Position，则强制对应的position打开
        for (int key : checkedMap.keySet()) {
            checkedMap.put(key, false);
        }
        checkedMap.put(position, true);
        albumAdapter.notifyDataSetChanged();

        if (albumPaths != null && !albumPaths.isEmpty()) {
            selectedIndex = position;
            titleView.setText(albumPaths.get(position).substring(albumPaths.get(position).lastIndexOf('/') + 1));
            dispatchEvent(new Event(PhotoListHandler.ACTION_FIND_PHOTO_LIST), position);
        }
        EventReporter.trackClick("client_photo_change_album");
    }

    @Override
    public void finish() {
        // Undoes onCreate: drops the listener, unsubscribes both topics and unregisters
        // PhotoListHandler, then clears the bitmap cache.
        eventListener = null;
        unsubscribeTopics(PhotoListHandler.ACTION_FIND_ALBUM_NAME_LIST,
                PhotoListHandler.ACTION_REFRESH_PHOTO_LIST);
        dispatchEvent(new Event(ClassRegistrationController.ACTION_REMOVE), PhotoListHandler.class);
        BitmapUtils.clearImageCache();
        super.finish();
    }

    @Override
    protected boolean slideDown() {
        return true;
    }

    @Override
    protected void setupContainer() {
        // While the list is open, this only closes it; otherwise it finishes the activity.
        if (listView != null && SHOW_TAG.equals(listView.getTag())) {
            toggleList();
        } else {
            finish();
        }
    }

    @Override
    protected View getTopBarView() {
        return findViewById(R.id.activity_photo_topBar);
    }
}
