/*
 * Shows a list of AudioItems delivered through the event bus. Creating the view posts an
 * ACTION_PUT event carrying LocalAudioHandler's class and starts a loading animation. Once the
 * activity exists, the fragment subscribes to the find and refresh topics and posts a find
 * request. The first find result hides the loading view and fills the list or shows an empty hint,
 * and refresh results replace the contents. Side bar letter touches scroll the list, and
 * destroying the view unsubscribes, posts ACTION_REMOVE for the same class and empties the list.
 */
package com.renvivex.swstclient.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.config.listener.EventListener;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.adapter.AudioListAdapter;
import com.renvivex.swstclient.event.ClassRegistrationController;
import com.renvivex.swstclient.event.LocalAudioHandler;
import com.renvivex.swstclient.model.AudioItem;
import com.renvivex.swstclient.view.SideBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频列表界面
 */
public class AudioListFragment extends ProjectionBaseFragment implements SideBar.OnLetterTouchListener {

    private View rootView; // 文件列表根view
    private ListView listView; // 音频文件列表
    private SideBar sideBar; // 侧边栏
    private AnimationDrawable loadingAnimation; // 音频查询动画

    /**
     * Passed to the adapter and side bar; it is cleared when the view is destroyed, so a recreated
     * view starts empty.
     */
    private List<AudioItem> audioList = new ArrayList<AudioItem>(); // 当前展示的音频列表
    private AudioListAdapter adapter; // 音频列表adapter

    /**
     * 创建此fragment的实例
     * @return fragment的实例
     */
    public static AudioListFragment newInstance() {
        return new AudioListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the ACTION_REMOVE post in onDestroyView, once per view lifetime.
        EventBus.getInstance().post(new Event(ClassRegistrationController.ACTION_PUT),
                LocalAudioHandler.class);

        rootView = inflater.inflate(R.layout.fragment_audio_list, container, false);
        initViews();

        ImageView loadingImage = (ImageView)rootView.findViewById(R.id.file_loading_view);
        // The loading image's background must be an AnimationDrawable for this cast; it is stopped
        // when the first find result arrives.
        loadingAnimation = (AnimationDrawable)loadingImage.getBackground();
        loadingAnimation.start();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Subscribing before posting the find request ensures the listener is registered when the
        // result is posted.
        subscribeTopics(eventListener, LocalAudioHandler.ACTION_FIND_LOCAL_AUDIO,
                LocalAudioHandler.ACTION_REFRESH_LOCAL_AUDIO);
        EventBus.getInstance().post(new Event(LocalAudioHandler.ACTION_FIND_LOCAL_AUDIO));
    }

    private void initViews() {
        listView = (ListView)rootView.findViewById(R.id.audio_listView);
        View view = new View(getActivity()); ;
        // ListView expects AbsListView.LayoutParams on its child views, so the blank footer uses
        // that type with a height taken from dimens.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.audio_list_header_view_height));
        view.setLayoutParams(lp);
        listView.addFooterView(view); // 列表底部留白

        sideBar = (SideBar)rootView.findViewById(R.id.audio_sideBar);
        sideBar.setOnTouchingLetterChangedListener(this); // 监听侧边栏字母触摸
    }

    private EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(Event evt, Object... args) {
            if (evt.equals(LocalAudioHandler.ACTION_FIND_LOCAL_AUDIO)) { // 本地音频初始查询
                rootView.findViewById(R.id.file_loading_layout).setVisibility(View.GONE);
                loadingAnimation.stop();
                // args[0] must be a List of AudioItem; the items are appended rather than
                // replacing the list.
                audioList.addAll((List<AudioItem>)args[0]);
                if (audioList.isEmpty()) { // 文件列表为空
                    rootView.findViewById(R.id.document_list_empty_view).setVisibility(View.VISIBLE);
                    TextView textView = (TextView)rootView.findViewById(R.id.empty_file_hint_view);
                    textView.setText(R.string.media_noaudio);
                    ImageView imageView = (ImageView)rootView.findViewById(R.id.empty_file_hint_icon);
                    imageView.setImageResource(R.drawable.audio_list_empty);
                } else {
                    adapter = new AudioListAdapter(getActivity(), audioList); // 创建文件adapter
                    listView.setAdapter(adapter);
                    sideBar.setVisibility(View.VISIBLE); // 显示侧边栏
                    sideBar.setContent(audioList); // 设置侧边栏需要显示的字母索引
                }
            } else if (evt.equals(LocalAudioHandler.ACTION_REFRESH_LOCAL_AUDIO)){
                audioList.clear(); // 刷新音频列表
                audioList.addAll((List<AudioItem>)args[0]);

                if (audioList.isEmpty()) { // 音频列表为空
                    rootView.findViewById(R.id.document_list_empty_view).setVisibility(View.VISIBLE);
                    TextView textView = (TextView)rootView.findViewById(R.id.empty_file_hint_view);
                    textView.setText(R.string.media_noaudio);
                    ImageView imageView = (ImageView)rootView.findViewById(R.id.empty_file_hint_icon);
                    imageView.setImageResource(R.drawable.audio_list_empty);

                    listView.setVisibility(View.GONE);
                    sideBar.setVisibility(View.GONE);
                } else {
                    // When the first result was empty, no adapter exists yet, so it is created
                    // here; later refreshes reuse it and only hand it the updated list.
                    if (adapter == null) { // 原来一个音频都没有
                        adapter = new AudioListAdapter(getActivity(), audioList);

                        listView.setAdapter(adapter);
                        sideBar.setVisibility(View.VISIBLE);
                    }
                    adapter.setItems(audioList);

                    // These visibility resets undo the hiding done by an earlier empty refresh.
                    rootView.findViewById(R.id.document_list_empty_view).setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    sideBar.setVisibility(View.VISIBLE);
                    sideBar.setContent(audioList); // 重新设置索引字母
                }
            }
        }
    };

    /**
     * 滚动到相应字母对应的列表中的位置
     * @param word 当前点击的字母
     */
    @Override
    public void onLetterTouched(String word) {
        if (adapter != null) {
            // Only the first character of the touched letter is used, and -1 means no entry starts
            // with it; touches before data arrives, when there is no adapter, are ignored.
            int position = adapter.getPositionForSection(word.charAt(0));
            if (position != -1) {
                listView.setSelection(position);
            }
        }
    }

    @Override
    public void onDestroyView() {
        unsubscribeTopics(LocalAudioHandler.ACTION_FIND_LOCAL_AUDIO,
                LocalAudioHandler.ACTION_REFRESH_LOCAL_AUDIO);
        EventBus.getInstance().post(new Event(ClassRegistrationController.ACTION_REMOVE),
                LocalAudioHandler.class);
        if (audioList != null) {
            audioList.clear();
        }
        // Nulling the adapter makes the next view creation build a new one for the new ListView,
        // instead of reusing one bound to the destroyed list.
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        eventListener = null;
        super.onDestroy();
    }

}
