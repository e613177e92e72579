package com.garbelio.photo.kb;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;

// android's KeyboardView has no setter for its key text colour: this one draws the labels itself, in the chosen colour
public class LatinKeyboardView extends KeyboardView {

	Paint paint = new Paint();

	public LatinKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.WHITE);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float sp = getResources().getDisplayMetrics().scaledDensity;
		for (Keyboard.Key key : getKeyboard().getKeys()) {
			if (key.label != null) {
				paint.setTextSize((key.label.length() > 1 ? 14 : 22) * sp);
				canvas.drawText(key.label.toString(), getPaddingLeft() + key.x + key.width / 2f,
						getPaddingTop() + key.y + (key.height - paint.ascent() - paint.descent()) / 2f, paint);
			}
		}
	}

	// a long press of a number key types the string saved for it, or else the digit
	@Override
	protected boolean onLongPress(Keyboard.Key key) {
		int code = key.codes[0];
		if (code >= '0' && code <= '9') {
			String text = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("num_string_" + (char) code, "");
			getOnKeyboardActionListener().onText(text.isEmpty() ? String.valueOf((char) code) : text);
			return true;
		}
		return !TextUtils.isEmpty(key.popupCharacters) && super.onLongPress(key);
	}
}
