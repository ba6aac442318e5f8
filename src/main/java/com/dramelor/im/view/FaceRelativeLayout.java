/*
 * Provides a chat input bar with an emoji pager and two pop-up panels, an emoji chooser and an
 * add-picture panel, whose visibility it toggles. After inflation it builds its own child layout,
 * turns each emoji page from EmojiManager into a seven-column grid, and adds one blank page at
 * each end. One indicator dot is created per page, with the blank pages' dots hidden, and the page
 * listener bounces the pager off a blank page back to its neighbour. Tapping a grid cell either
 * deletes text before the cursor or inserts the emoji as an image span and notifies the optional
 * listener. The init steps must run in their fixed order because each uses fields the previous one
 * set.
 */
package com.dramelor.im.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dramelor.R;
import com.dramelor.im.adapter.FaceAdapter;
import com.dramelor.im.media.EmojiManager;
import com.dramelor.im.media2.Emoji;
import com.dramelor.section.channel.adapter.SimplePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 包含表脸的ViewPager的RelativeLayout
 */
public class FaceRelativeLayout extends RelativeLayout implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /*
     * 与EditText绑定的ViewPager，装载表情
     */
    private ViewPager facePager;
    /*
     * 装载所有的表情
     */
    private List<List<Emoji>> faceGroups;
    /*
     * 每页表情的适配器
     */
    private List<FaceAdapter> faceAdapters;
    /*
     * ViewPager的所有页面
     */
    private ArrayList<View> pageViews;
    /*
     * 输入框
     */
    private EditText messageInput;
    /*
     * 当前显示的ViewPager的页面
     */
    private int currentPage = 0;
    /*
     * 页码指示器布局
     */
    private LinearLayout indicatorContainer;

    /*
     * 每个点
     */
    private ArrayList<ImageView> indicators;

    /**
     * Kept for building child views during onFinishInflate.
     */
    private Context context;

    /**
     * 添加图片布局
     */
    public View addPicLayout;
    /**
     * 表情内容选择布局
     */
    public View faceChooseLayout;

    /**
     * 回调表情选择
     */
    private OnCorpusSelectedListener corpusListener;

    /**
     * The constructors only store the context; child views and both panels exist only after
     * onFinishInflate, so the panel methods need an inflated instance.
     */
    public FaceRelativeLayout(Context context) {
        super(context);
        this.context = context;
    }

    public FaceRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * 设置表情选择时的监听
     *
     * @param corpusListener
     */
    public void setOnCorpusSelectedListener(OnCorpusSelectedListener corpusListener) {
        // A null listener is allowed; selection then only edits the input.
        this.corpusListener = corpusListener;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The pages must be loaded before initViews, because initFacePages creates one grid per
        // page.
        faceGroups = EmojiManager.getInstance().getEmojiPages();
        initViews();
    }


    private void initViews() {
    	// initInputView sets the pager and dot container, initFacePages fills pageViews,
    	// initIndicators sizes its dots from pageViews, and initPager hands pageViews to the
    	// pager.
    	initInputView();
        initFacePages();
        initIndicators();
        initPager();
    }

    @Override
    public void onClick(View v) {

        // A tap on the input hides both panels, as gaining focus does, so the keyboard and panels
        // do not show together.
        switch (v.getId()) {
            case R.id.im_face_rl_et_message:
                hide(faceChooseLayout);
                hide(addPicLayout);
                break;

            default:
                break;
        }
    }

    /**
     * 隐藏弹出控件
     */
    public void hide(View view) {
    	// GONE also removes the view's layout space.
    	view.setVisibility(View.GONE);
    }
    
    /** 
     * @Title: isFacePanelVisible 
     * 
     * @return 表情面板显示，不显示？
     */ 
    public boolean isFacePanelVisible() {
    	// True if either panel is shown.
    	return faceChooseLayout.getVisibility() == View.VISIBLE
    			|| addPicLayout.getVisibility() == View.VISIBLE;
    }
    
    /**
     *  显示弹出控件
     */
    public void show(View view) {
    	view.setVisibility(View.VISIBLE);
    }
    
    
    /** 
     * @Title: toggleFacePanel 
     * 弹出、隐藏表情面板
     */ 
    public void toggleFacePanel() {
    	// Only GONE counts as hidden, so an INVISIBLE panel is set to GONE rather than shown.
    	if (faceChooseLayout.getVisibility() == GONE)
    		show(faceChooseLayout);
    	else
    		hide(faceChooseLayout);
    }
    
    /** 
     * @Title: toggleAddPicPanel 
     * 弹出、隐藏 图片列表面板
     */ 
    public void toggleAddPicPanel() {
    	if (addPicLayout.getVisibility() == GONE)
    		show(addPicLayout);
    	else
    		hide(addPicLayout);
    }
    
    private void initInputView() {
		
    	// 从xml中加载之后，子控件的获取
    	View view = View.inflate(context,R.layout.custom_facerelativelayout, null);
    		
    	facePager = (ViewPager) view.findViewById(R.id.im_face_rl_vp_contains);
    	messageInput = (EditText) view.findViewById(R.id.im_face_rl_et_message);
    	indicatorContainer = (LinearLayout) view.findViewById(R.id.im_face_rl_iv_image);
    	
        messageInput.setOnClickListener(this);
        
        messageInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					hide(faceChooseLayout);
					hide(addPicLayout);
				}
			}
		});
    	
        faceChooseLayout = view.findViewById(R.id.im_face_rl_ll_facechoose);

        addPicLayout = view.findViewById(R.id.im_face_rl_add_pic_layout);
        
        addView(view);
	}
    

    private void initFacePages() {
    	
    	pageViews = new ArrayList<View>();
    	
    	// Blank pages sit at index 0 and at the end, so emoji page i is pager position i + 1 and
    	// faceAdapters entry i.
    	View nullView1 = new View(context);
    	nullView1.setBackgroundColor(Color.TRANSPARENT);
    	pageViews.add(nullView1);
    	
    	faceAdapters = new ArrayList<FaceAdapter>();
    	
    	for (int i = 0; i < faceGroups.size(); i++) {

            // 添加表情页
            GridView view = new GridView(context);
            FaceAdapter adapter = new FaceAdapter(context, faceGroups.get(i));
            view.setAdapter(adapter);
            faceAdapters.add(adapter);
            view.setOnItemClickListener(FaceRelativeLayout.this);
            view.setNumColumns(7);
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setHorizontalSpacing(1);
            view.setVerticalSpacing(1);
            view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            view.setCacheColorHint(0);
            view.setPadding(5, 0, 5, 0);
            view.setSelector(new ColorDrawable(Color.TRANSPARENT));
            view.setLayoutParams(new LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            view.setGravity(Gravity.CENTER);
            pageViews.add(view);
        }
    	
    	View nullView2 = new View(context);
    	nullView2.setBackgroundColor(Color.TRANSPARENT);
    	pageViews.add(nullView2);
    }
    
    
    /** 
     * @Title: initIndicators 
     * 页码指示器
     */ 
    private void initIndicators() {

        // 低下小圆点集合
        indicators = new ArrayList<ImageView>();
        // 创建底部小圆点
        for (int i = 0; i < pageViews.size(); i++) {
            // With 3 emoji pages there are 5 dots; dots 0 and 4 are GONE, and dot 1 starts
            // selected to match the initial pager position.
            ImageView cursor = new ImageView(context);
            cursor.setBackgroundResource(R.drawable.d1);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(params);
            p.leftMargin = 10;
            p.rightMargin = 10;
            // The dot is 8 by 8 pixels with 10-pixel side margins, since layout params are in
            // pixels.
            p.width = 8;
            p.height = 8;
            indicatorContainer.addView(cursor, p);
            if (i == 0 || i == pageViews.size() - 1) {
                cursor.setVisibility(View.GONE);
            }
            if (i == 1) {
                cursor.setBackgroundResource(R.drawable.d2);
            }
            indicators.add(cursor);
        }
    }
    
    /** 
     * @Title: initPager 
     */ 
    private void initPager() {
    	facePager.setAdapter(new SimplePagerAdapter(pageViews));
        // The pager opens on position 1, the first emoji page, which is faceAdapters index 0.
        facePager.setCurrentItem(1);
        currentPage = 0;
        
        facePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Converting the pager position to an adapter index gives -1 on the first blank
                // page; setCurrentItem then selects the neighbour, which runs this listener again
                // and sets a valid index. With 3 emoji pages, reaching position 4 bounces to 3 and
                // currentPage ends at 2.
                currentPage = position - 1;
                updateIndicator(position);
                if (position == indicators.size() - 1 || position == 0) {
                    if (position == 0) {
                        facePager.setCurrentItem(position + 1);
                        indicators.get(1).setBackgroundResource(R.drawable.d2);
                    } else {
                        facePager.setCurrentItem(position - 1);
                        indicators.get(position - 1).setBackgroundResource(R.drawable.d2);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
    
    /**
     * 更新底部页码指示器的选中状态
     *
     * @param position
     */
    public void updateIndicator(int position) {
        // The loop starts at 1, so dot 0 is never updated; it stays hidden anyway.
        for (int i = 1; i < indicators.size(); i++) {
            if (position == i) {
                indicators.get(i).setBackgroundResource(R.drawable.d2);
            } else {
                indicators.get(i).setBackgroundResource(R.drawable.d1);
            }
        }
    }
    
    /**
     * 填充表情被点击事件
     */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// currentPage chooses the adapter of the visible page, and position indexes within that
		// page.
		Emoji corpus = (Emoji) faceAdapters.get(currentPage).getItem(position);
		// The delete key removes a whole tag only when the cursor is at the very end and the text
		// ends with "]"; "hi[smile]" with the cursor at 9 deletes from the last "[" at 2 up to 9,
		// leaving "hi". Otherwise it removes one character, and at cursor 0 it removes nothing.
		if (corpus.getResId() == R.drawable.face_del_icon) {
            int selection = messageInput.getSelectionStart();
            String text = messageInput.getText().toString();
            if (selection > 0) {
                if ("]".equals(text.substring(selection - 1))) {
                    int start = text.lastIndexOf("[");
                    if (start >= 0) {
                        messageInput.getText().delete(start, selection);
                        return;
                    }
                }
                messageInput.getText().delete(selection-1, selection);
            }
        }
		// This runs even after a delete, so any item with a non-empty tag is also inserted.
		if (!TextUtils.isEmpty(corpus.getTag())) {
            
			// The listener is notified before the input changes.
			if (corpusListener != null) {
            	corpusListener.onCorpusSelected(corpus);
            }
			
            int index = messageInput.getSelectionStart();//获取光标所在位置
            Editable editable = messageInput.getText();
            String str = corpus.getTag();
            
            CharSequence imageSpan = EmojiManager.getInstance().createImageSpan(getContext(), corpus.getResId(),corpus.getTag());
            // The image span is inserted at the cursor. The cursor then moves forward by the tag
            // length, so at index 2 with a 7-character tag it lands at 9.
            editable.insert(index, imageSpan);
            
            // Setting the text again moves the cursor, so the selection is restored afterwards.
            messageInput.setText(editable);
            messageInput.setSelection(index + str.length());
        }
	}
	
	/**
	 * 用于监听表情被选择的回调
	 */
	public interface OnCorpusSelectedListener {
		
		/*
		 * 表情被选中监听
		 */
	    void onCorpusSelected(Emoji info);
	
	    /*
	     * 表情-1监听
	     */
	    void onCorpusCleared();
	    
	}

}
