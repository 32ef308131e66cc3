/*
 * Custom two-button tab bar whose labels and per-button visibility come from the TabTwoView
 * styleable attributes. The three-argument constructor copies those attributes into fields first
 * and only then calls init. init inflates layout_two_tab into this view and applies the stored
 * text and visibility to the buttons. A click restyles the pair through selectTabA or selectTabB,
 * swapping white and plain backgrounds and text colors, then reports index 0 or 1 to the
 * registered OnTabClickListener. showTabA and showTabB are for single-tab use: they hide the other
 * button and give the root a shadow background.
 */
package cc.speedin.tv.major2.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.common.util.AppLogger;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class TabTwoView extends LinearLayout {

	private final String TAG = TabTwoView.class.getSimpleName();
	private Context context;
	private Button textA;
	private Button textB;

	private String strA;
	private String strB;
	/**
	 * Defaults to true so that a button with no visibility attribute in XML is shown.
	 */
	private boolean aVisiable = true;
	private boolean bVisiable = true;
	private int selectColor;
	private int bgcolor;
	private View rootView;

	/**
	 * Both shorter constructors chain into the three-argument one, so attribute parsing and init
	 * always run.
	 */
	public TabTwoView(Context context) {
		this(context, null);
	}

	public TabTwoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TabTwoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context=context;
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(
				attrs, R.styleable.TabTwoView, defStyleAttr, 0);
		// Only attributes actually set in XML are visited, so unset ones keep the field defaults:
		// visible, null text and a bgcolor of 0.
		int n = typedArray.getIndexCount();
		for (int i = 0; i < n; i++) {
			int attr = typedArray.getIndex(i);

			// indices into R.styleable.TabTwoView
			switch (attr) {
			case R.styleable.TabTwoView_tab_a_visible:
				aVisiable = typedArray.getBoolean(attr, true);
				break;
			case R.styleable.TabTwoView_tab_bg_color:
				bgcolor = typedArray.getColor(attr, context.getResources().getColor(
						R.color.white));
				break;
			case R.styleable.TabTwoView_tab_b_visible:
				bVisiable = typedArray.getBoolean(attr, true);
				break;
			case R.styleable.TabTwoView_tab_text_a:
				strA = typedArray.getString(attr);
				break;
			case R.styleable.TabTwoView_tab_text_b:
				strB = typedArray.getString(attr);
				break;
			default:
				break;
			}

		}
		AppLogger.logDebug(TAG, "bgcolor:"+bgcolor);
		// Recycled after every value has been copied into fields, and before init reads them.
		typedArray.recycle();
		init();
	}

	private void init() {
		// Inflating with this as the root attaches the layout's children to this view, so the
		// lookups below search this view.
		View layout= View.inflate(context,
				R.layout.layout_two_tab, this);
		textA = layout.findViewById(R.id.tab_btn_a);
		textB = layout.findViewById(R.id.tab_btn_b);
		rootView=layout.findViewById(R.id.tabtwo_rootview);

		// A single listener serves both buttons and tells them apart by view id.
		btnOnclick= new OnClickListener() {
			@SensorsDataInstrumented
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.tab_btn_a:
						selectTabA();
						if (onTabClickListener!=null)
						{
							onTabClickListener.onTabClick(0);
						}
						break;
					case R.id.tab_btn_b:
						selectTabB();
						if (onTabClickListener!=null)
						{
							onTabClickListener.onTabClick(1);
						}
						break;
					default:
						break;
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		};
		// Missing or empty attribute text leaves the label defined in the layout.
		if (!TextUtils.isEmpty(strA))
			textA.setText(strA);
		if (!TextUtils.isEmpty(strB))
			textB.setText(strB);
		if (aVisiable) {
			textA.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the button's space, so the other button does not shift.
			textA.setVisibility(View.INVISIBLE);
		}
		if (bVisiable) {
			textB.setVisibility(View.VISIBLE);
		} else {
			textB.setVisibility(View.INVISIBLE);
		}
		AppLogger.logDebug(TAG, "setbgcolor:"+bgcolor);
		textA.setOnClickListener(btnOnclick);
		textB.setOnClickListener(btnOnclick);
		// Tab A starts selected whatever the attributes say, and the listener is not told.
		selectTabA();
	}

	private OnClickListener btnOnclick;

	/**
	 * Calling this directly changes only the look; the listener is notified only from the button
	 * click handler.
	 */
	public void selectTabA() {
						textA.setBackgroundResource(R.drawable.shape_rect_white);
						textA.setTextColor(context.getResources().getColor(
								R.color.title_bg));

						textB.setBackgroundResource(R.drawable.shape_rect);
						textB.setTextColor(Color.WHITE);
		this.invalidate();
	}

	public void selectTabB() {
							textB.setBackgroundResource(R.drawable.shape_rect_white);
							textB.setTextColor(context.getResources().getColor(
									R.color.title_bg));
							textA.setBackgroundResource(R.drawable.shape_rect);
							textA.setTextColor(Color.WHITE);
		this.invalidate();
	}



	/**
	 * show only tab A, hiding tab B
	 * @param b whether tab A is drawn as selected
     */
	public void showTabA(boolean b)
	{
		if (b) {
			textA.setBackgroundResource(R.drawable.shape_rect_white);
			textA.setTextColor(context.getResources().getColor(
					R.color.title_bg));
		}
		else{
			textA.setBackgroundResource(R.drawable.shape_rect);
			textA.setTextColor(Color.WHITE);
		}

		// Nothing in this class makes B visible again, so a later selectTabB restyles B but leaves
		// it hidden.
		textB.setVisibility(INVISIBLE);
		rootView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rect_shadow));
		this.invalidate();
	}

	/**
	 * show only tab B, hiding tab A
	 * @param b whether tab B is drawn as selected
     */
	public void showTabB(boolean b)
	{
		if (b) {
			textB.setBackgroundResource(R.drawable.shape_rect_white);
			textB.setTextColor(context.getResources().getColor(
					R.color.title_bg));
		}
		else{
			textB.setBackgroundResource(R.drawable.shape_rect);
			textB.setTextColor(Color.WHITE);
		}

		textA.setVisibility(INVISIBLE);
		rootView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rect_shadow));
		this.invalidate();
	}

	public interface OnTabClickListener
	{
		public void onTabClick(int tag);
	}

	private OnTabClickListener onTabClickListener;

	/**
	 * A null listener is allowed; clicks still switch the highlighted tab.
	 */
	public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
		this.onTabClickListener = onTabClickListener;
	}

}
