/*
 * Renders one document row with a type icon, the file name and a formatted size, and starts an
 * upload of that file when tapped. bindItem must run before any click, because onClick reads the
 * bound MediaFile's path and hash. The whole row and its inner button share one click handler.
 * That handler records usage and then posts a start-upload broadcast event followed by an upload
 * event on the shared EventBus.
 */
package com.renvivex.swstclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.event.DocumentUploadBroadcastHandler;
import com.renvivex.swstclient.event.FileUploadHandler;
import com.renvivex.swstclient.model.MediaFile;
import com.renvivex.swstclient.util.EventReporter;
import com.renvivex.swstclient.util.FileUtils;

/**
 * 文档列表中单个item显示自定义控件
 */
public class DocumentListItemView extends RelativeLayout implements View.OnClickListener {
    private ImageView iconView;
    private TextView titleView;
    private TextView sizeView;

    private MediaFile item;

    public DocumentListItemView(Context context) {
        this(context, null);
    }

    public DocumentListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DocumentListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.document_list_item_view, this);
        setBackgroundResource(R.drawable.settings_item_color);
        iconView = findViewById(R.id.document_list_item_icon);
        titleView = findViewById(R.id.document_list_item_title);
        sizeView = findViewById(R.id.document_list_item_size);
        ((TextView) findViewById(R.id.document_list_item_button)).setOnClickListener(this);
        setOnClickListener(this);
    }

    public void bindItem(MediaFile item) {
        this.item = item;
        String name = item.getFileName();
        setIconForFile(name);
        titleView.setText(name);
        sizeView.setText(FileUtils.formatFileSize(item.getSize()));
    }

    /**
     * GONE rather than INVISIBLE, so the hidden divider takes up no space.
     */
    public void setLastDividerVisible(boolean visible) {
        if (visible) {
            findViewById(R.id.document_list_item_last_divider).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.document_list_item_last_divider).setVisibility(View.GONE);
        }
    }

    /**
     * Picks the icon from the end of the name. String.endsWith is case-sensitive, so "A.PDF"
     * matches no branch. A name that matches no branch keeps whatever icon the view already shows,
     * which matters when a row is rebound to another file.
     */
    private void setIconForFile(String name) {
        if (name.endsWith(".ppt") || name.endsWith("pptx")) {
            iconView.setImageResource(R.drawable.doc_ic_ppt);
        } else if (name.endsWith(".doc") || name.endsWith(".docx")) {
            iconView.setImageResource(R.drawable.doc_ic_word);
        } else if (name.endsWith(".xls") || name.endsWith(".xlsx")) {
            iconView.setImageResource(R.drawable.doc_ic_execl);
        } else if (name.endsWith(".pdf")) {
            iconView.setImageResource(R.drawable.doc_ic_pdf);
        } else if (name.endsWith(".txt")) {
            iconView.setImageResource(R.drawable.doc_ic_txt);
        }
    }

    @Override
    public void onClick(View v) {
        EventReporter.trackFirstUseFunction("document");
        EventReporter.trackClick("client_document_start");
        // The events are posted in this order: the start broadcast first, then the upload itself.
        // Both carry the bound file's path.
        EventBus.getInstance().post(new Event(DocumentUploadBroadcastHandler.ACTION_START_UPLOAD), item.getFilePath());
        EventBus.getInstance().post(new Event(FileUploadHandler.ACTION_UPLOAD), item.getFilePath(), 1, item.getFileHash());
    }
}
