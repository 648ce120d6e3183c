/*
 * Builds the rows of a test-result list, one per measured element, and lets the user override an
 * element's reading by picking a reference colour. The constructor loads the strip tables into
 * AppDataStrip, then pre-renders for each element a swatch tinted with its measured colour and
 * labelled with its value, plus a dot coloured by the element's indicator thresholds. getView
 * builds a fresh row from these shared bitmap arrays. Tapping a row switches it from the result
 * layout to a horizontal strip of reference colours. Picking one writes a new ElementItem into the
 * last experiment and redraws that element's bitmaps.
 */
package com.WelvoLin.DietTrackerAndroid.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.WelvoLin.DietTrackerAndroid.AppData;
import com.WelvoLin.DietTrackerAndroid.AppDataStrip;
import com.WelvoLin.DietTrackerAndroid.AppSharedBuffer;
import com.WelvoLin.DietTrackerAndroid.R;
import com.WelvoLin.DietTrackerAndroid.models.ElementItem;
import com.WelvoLin.DietTrackerAndroid.models.Experiment;
import com.WelvoLin.DietTrackerAndroid.models.MyTag;
import com.WelvoLin.DietTrackerAndroid.utils.utils;

import zallenix.Color;

public class ResultViewItemAdapter extends ArrayAdapter<ElementItem> {
	private Context context;
	private int layoutResourceId;
	private ElementItem data[] = null;
	private String elementnames[] = null;
	private Bitmap _editBmp;

	/**
	 * Indexed by element position and static, so every adapter shares it and each constructor
	 * replaces it; choice clicks overwrite entries so later getView calls show the chosen swatch.
	 */
	private static Bitmap[] bmps = null;
	private Bitmap[] dotBmps = null;
	/**
	 * One flag per element, set once that element's reference-colour buttons have been added; each
	 * constructor resets all flags to false, and getView resets its row's flag.
	 */
	private static boolean[] addedImagesFlags = null;
	private static int selected_value_idx;
	private static int item_idx;

	/**
	 * Sizes elementnames, bmps, dotBmps and the flags, bounds the element loops below, and is the
	 * number of rows.
	 */
	private int count = 0;
	public ResultViewItemAdapter(Context context, int layoutResourceId, ElementItem[] data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.data = data;
		this.count = data.length;
		// U1 strips show one element fewer than the data holds
		if (AppData.stripMode == AppData.StripMode.U1  && data.length == 2)
			this.count --;
		// For example, U1 data of length 3 gives count 2; lengths 2 and 3 each drop one.
		if (AppData.stripMode == AppData.StripMode.U1 && data.length == 3)
			this.count -=1;
		this.elementnames = new String[count];
		bmps = new Bitmap[count];
		dotBmps = new Bitmap[count];

		// Fills the AppDataStrip tables for the last test mode; parameters and colorIndicators are
		// read from them below, so this must run first.
		AppSharedBuffer.getStripData(AppData.lastTestMode);

		addedImagesFlags = new boolean[count];

		for (int i=0; i<count; i++) {
			this.elementnames[i] = AppDataStrip.parameters[i];
			addedImagesFlags[i] = false;
		}

		this.context = context;
		// Loaded once and reused by every row.
		_editBmp = utils.loadBitmap2(context.getResources(), R.drawable.edit_icon, 150, 150);

		for (int i=0; i<count; i++) {
			ElementItem c = data[i];
			Color color = AppData.lastColorInfo.getBigColor(i);

			// Swatch tinted with the element's big colour from the last colour info, with the
			// value drawn on it to one decimal, so 2.46 becomes "2.5".
			bmps[i] = utils.loadBitmap(context.getResources(), R.drawable.user_selected_item, 60, 60, android.graphics.Color.argb(255, color.r, color.g, color.b));
			Canvas canvas = new Canvas(bmps[i]);
			double concentration_val = c.getValue();
			String concentration_val_str = String.format("%.1f", concentration_val);
			utils.drawTextOnBitmap(canvas, concentration_val_str);

			// Dot colour comes from the element's indicator thresholds; in UxpH mode the pH colour
			// replaces it.
			int dotColor = AppData.getColorIndicator(concentration_val, AppDataStrip.colorIndicators[i]);
			if (AppData.stripMode == AppData.StripMode.UxpH)
				dotColor = AppData.getpHColor(concentration_val);

			dotBmps[i] = utils.loadBitmap(context.getResources(), R.drawable.dot_icon, 60, 60, dotColor);
		}
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so every call inflates and binds a new row with its own click
		// listener.
		LayoutInflater inflater = ((Activity)context).getLayoutInflater();
		View itemView = inflater.inflate(R.layout.test_result_item, null, true);
		// the new row has no colour choices yet
		addedImagesFlags[position] = false;

		final ImageView imageColor = (ImageView)itemView.findViewById(R.id.itemcolor);
		TextView txtTitle = (TextView)itemView.findViewById(R.id.item_item);
		final TextView valView = (TextView)itemView.findViewById(R.id.item_concentration);
		final ImageView dotColor = (ImageView)itemView.findViewById(R.id.item_concentration_color);

		ImageView editView = (ImageView)itemView.findViewById(R.id.item_concentration_edit);

		imageColor.setImageBitmap(bmps[position]);
		txtTitle.setText(elementnames[position]);
		double[] cv =  AppDataStrip.xvalues[position];
		String[] tv =  AppDataStrip.textvalues[position];
		// Matches the element's value, solved or picked, against this element's xvalues and
		// textvalues; a non-empty label is appended, giving for example "3.0  [label]".
		String text_value = AppData.getTextValue(data[position].getValue(), cv, tv, AppDataStrip.mode);
		String concentration_val_str = String.format("%.1f", data[position].getValue());
		if (text_value != "")
			concentration_val_str += "  [" + text_value + "]";
		valView.setText(concentration_val_str);
		dotColor.setImageBitmap(dotBmps[position]);

		editView.setImageBitmap(_editBmp);

		itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println(" selected :" );

				final RelativeLayout layout1 = (RelativeLayout)v.findViewById(R.id.layout1);
				final RelativeLayout layout2 = (RelativeLayout)v.findViewById(R.id.layout2);
				final LinearLayout sctv_layout = (LinearLayout)v.findViewById(R.id.scrollview_linearlayout);

				// First tap: hide the result layout and show the scrollable colour choices.
				if (layout1.getVisibility() == View.VISIBLE) {
					layout1.setVisibility(View.GONE);
					layout2.setVisibility(View.VISIBLE);

					HorizontalScrollView scrollView = (HorizontalScrollView)v.findViewById(R.id.scrollview);
					TextView txtTitle1 = (TextView)v.findViewById(R.id.item_item);
					// The element is found by comparing its name with the row's displayed title.
					String element_name = txtTitle1.getText().toString();

					// the color choices of an element are only added once
					for (int i=0; i<count; i++) {

						if (elementnames[i] == element_name && addedImagesFlags[i] == false) {
							addedImagesFlags[i] = true;

							Experiment lastExperiment = AppData.getLastExperiment();
							// Reloads the strip tables for the last experiment's mode, so colors
							// and xvalues match that experiment.
							AppSharedBuffer.getStripData(lastExperiment.getMode());
							int[] smdata = AppDataStrip.colors[i];
							// One button per reference colour j of element i; its tag carries the
							// row view, the element index, the value xvalues[i][j] and j, so the
							// shared click code knows what was picked.
							for (int j=0; j<smdata.length; j++) {
								final ImageView btn = new ImageView(context);

								final double concentration_val = AppDataStrip.xvalues[i][j];
								btn.setTag(new MyTag(v, i, concentration_val, j));

								Bitmap choiceBmp = utils.loadBitmap(context.getResources(), R.drawable.user_selected_item, 60, 60, smdata[j]);
								Canvas canvas = new Canvas(choiceBmp);
								String concentration_val_str = String.format("%.1f", AppDataStrip.xvalues[i][j]);
								// SG values are printed with three decimals, for example 1.025.
								if (AppDataStrip.parameters[i] == "SG")
									concentration_val_str = String.format("%.3f", AppDataStrip.xvalues[i][j]);
								utils.drawTextOnBitmap(canvas, concentration_val_str);

								btn.setImageBitmap(choiceBmp);

								RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(150, 150);
								btn.setLayoutParams(l);
								btn.setPadding(0, 0, 20, 0);
								// Inserting at index j keeps the buttons in colour-table order.
								sctv_layout.addView(btn, j);

								btn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										final MyTag mTag = (MyTag)v.getTag();
										Experiment lastExperiment = AppData.getLastExperiment();
										ElementItem element = lastExperiment.getElement(mTag.idx);
										System.out.println("Selected int " +mTag.idx);

										int clr = smdata[mTag.xPosID];
										// The new element keeps the small colour and both solver
										// values but takes the picked colour and the picked value;
										// it replaces the old element in the last experiment,
										// which is then stored back.
										ElementItem new_element = new ElementItem(
												clr, element.getSmallColor(),
												element.getSolver1value(), element.getSolver2value());
										new_element.setValue(mTag.value);
										lastExperiment.setElement(mTag.idx, new_element);

										AppData.setLastExperiment(lastExperiment);

										System.out.println("Selected xPosID " + mTag.xPosID);
										System.out.println("Selected idx " + mTag.idx);

										// Rewriting the shared arrays makes later getView calls
										// draw the chosen swatch and dot.
										bmps[mTag.idx] = utils.loadBitmap(context.getResources(), R.drawable.user_selected_item, 60, 60, clr);
										Canvas canvas = new Canvas(bmps[mTag.idx]);
										String concentration_val_str = String.format("%.1f", mTag.value);
										// Element index 6 is printed with three decimals.
										if (mTag.idx == 6)
											concentration_val_str = String.format("%.3f", mTag.value);
										utils.drawTextOnBitmap(canvas, concentration_val_str);

										int dotColorChange = AppData.getColorIndicator(mTag.value, AppDataStrip.colorIndicators[mTag.idx]);


										System.out.println("dotColorChange = " + dotColorChange);
										dotBmps[mTag.idx] = utils.loadBitmap(context.getResources(), R.drawable.dot_icon, 60, 60, dotColorChange);

										// mTag.view is the row view captured when the button was
										// made.
										RelativeLayout resultLayout = (RelativeLayout) mTag.view.findViewById(R.id.layout1);
										RelativeLayout choicesLayout = (RelativeLayout) mTag.view.findViewById(R.id.layout2);

										// If the result layout is showing, this click only
										// switches the row to the choices and leaves its views
										// untouched.
										if (resultLayout.getVisibility() == View.VISIBLE) {
											resultLayout.setVisibility(View.GONE);
											choicesLayout.setVisibility(View.VISIBLE);
											return;
										}

										final ImageView imageColor = (ImageView)resultLayout.findViewById(R.id.itemcolor);
										imageColor.setImageBitmap(bmps[mTag.idx]);


										final ImageView dotColor = (ImageView)resultLayout.findViewById(R.id.item_concentration_color);
										dotColor.setImageBitmap(dotBmps[mTag.idx]);

										imageColor.setImageBitmap(bmps[mTag.idx]);

										TextView valView = (TextView)resultLayout.findViewById(R.id.item_concentration);
										// Recomputes the text label for the picked value before
										// showing the result layout again.
										String text_value = AppData.getTextValue(mTag.value, AppDataStrip.xvalues[mTag.idx], AppDataStrip.textvalues[mTag.idx], AppDataStrip.mode);
										String concentration_val_str1 = String.format("%.1f", mTag.value);
										if (text_value != "")
											concentration_val_str1 += "  [" + text_value + "]";
										valView.setText(concentration_val_str1);


										resultLayout.setVisibility(View.VISIBLE);
										choicesLayout.setVisibility(View.GONE);
									}
								});
							}

							break;
						}
					}


					// Returning here keeps the lines below for the case where the choices were
					// already showing.
					return;
				}


				// Second tap on the row hides the choices and restores the result layout.
				layout1.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.GONE);

			}
		});

		return itemView;
	}
}
