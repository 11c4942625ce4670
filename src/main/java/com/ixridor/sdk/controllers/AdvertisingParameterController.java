/*
 * Turns ad layout attributes into the inherited master tag, debug flag and AdSize, then uses them
 * to size the ad's view. parseXmlLayoutParameters filters an AttributeSet down to known keys, and
 * defineLayoutParameters parses those into fields. getLayoutParameterError is the shared validity
 * test: a dimension counts only when defined and not below the banner minimum. modifyLayoutParams,
 * getAdSizeOrDefaultSize and the edit-mode placeholder fall back per dimension to device defaults
 * when that test fails. For a SmartAdSize still at 1x1, calculateSmartAdSize fills in real
 * dimensions from device type, orientation and available width.
 */
package com.ixridor.sdk.controllers;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixridor.sdk.network.controllers.CoreParameterController;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.utils.CoreUtils;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.CoreConstants;
import com.ixridor.sdk.utils.SmartAdSize;
import com.ixridor.sdk.utils.Utils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdvertisingParameterController extends CoreParameterController {

	public static final String KEY_ATTR_MASTER_TAG_ID = "mastertag_id";
	public static final String KEY_ATTR_DEBUG = "debug_mode";
	public static final String KEY_ATTR_AD_WIDTH = "ad_width";
	public static final String KEY_ATTR_AD_HEIGHT= "ad_height";
	public static final String KEY_ATTR_AD_POSITION = "ad_position";

	public static final String VALUE_ATTR_AD_POSITION_TOP = "top";
	public static final String VALUE_ATTR_AD_POSITION_BOTTOM = "bottom";

	/**
	 * Whitelist used by parseXmlLayoutParameters; ad_position is kept in the map, but
	 * defineLayoutParameters has no branch for it and ignores it.
	 */
	private static final String[] validAttributes = {KEY_ATTR_MASTER_TAG_ID, KEY_ATTR_DEBUG, KEY_ATTR_AD_WIDTH, KEY_ATTR_AD_HEIGHT, KEY_ATTR_AD_POSITION};

	
	public static HashMap<String, String> parseXmlLayoutParameters(AttributeSet attributes) {
		HashMap<String, String> attributeHash = new HashMap<String, String>();
		if (attributes != null) {
			int count = attributes.getAttributeCount();
			for (int i = 0; i < count; i++) {
				String name = attributes.getAttributeName(i);
				String attributeValue = attributes.getAttributeValue(i);
				// If the same name occurs twice in the attribute set, the later value overwrites
				// the earlier one in the map.
				for (String validAttribute : validAttributes) {
					if (validAttribute.equals(name)) {
						attributeHash.put(name, attributeValue);
					}
				}
			}
		}
		return attributeHash;
	}

	/**
	 * Unlike adSize, masterTagId and debug are not reset: a master tag that fails to parse keeps
	 * whatever value the field already had, and debug can only be switched on here, never off.
	 */
	public void defineLayoutParameters(HashMap<String, String> attributeHash) {
		if (attributeHash == null) {
			return;
		}

		// Reset on every call, so a dimension that is missing or fails to parse stays -1, which
		// getLayoutParameterError reports as "not defined".
		adSize = new AdSize(-1, -1);
		for (String name : attributeHash.keySet()) {
			if (name.equals(KEY_ATTR_MASTER_TAG_ID)) {
				try {
					masterTagId = Integer.parseInt(attributeHash.get(name));
				} catch (NumberFormatException e) {
					Log.e("Error parsing master tag.");
				}
				continue;
			}

			if (name.equals(KEY_ATTR_DEBUG)) {
				// Case-sensitive comparison, so "TRUE" or "1" leaves debug unchanged.
				if (attributeHash.get(name).equals("true")) {
					debug = true;
				}
				continue;
			}

			if (name.equals(KEY_ATTR_AD_WIDTH)) {
				// extractDimen keeps the leading integer, so "320dp" becomes 320; a value like
				// "wrap_content" gives null, Integer.parseInt(null) throws NumberFormatException,
				// and width stays -1.
				String adAttribute = extractDimen(attributeHash.get(name));
				try {
					adSize.setWidth(Integer.parseInt(adAttribute));
				} catch (NumberFormatException e) {
					Log.e("Error parsing width in ad dimension.");
				}
				continue;
			}

			if (name.equals(KEY_ATTR_AD_HEIGHT)) {
				String adAttribute = extractDimen(attributeHash.get(name));
				try {
					adSize.setHeight(Integer.parseInt(adAttribute));
				} catch (NumberFormatException e) {
					Log.e("Error parsing height in ad dimension.");
				}
			}
		}
	}

	/**
	 * Builds the edit-mode placeholder: the view group is sized to the resolved size, colored, and
	 * given a centered column of messages about a missing master tag or invalid dimensions.
	 */
	public void addIBDisplayWithErrors(ViewGroup viewGroup) {
		// This local shadows the field: the messages below validate the configured this.adSize but
		// quote the resolved value as the default in use.
		AdSize adSize = getAdSizeOrDefaultSize(viewGroup.getContext());

		ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(adSize.getWidthInPx(viewGroup.getContext()), adSize.getHeightInPx(viewGroup.getContext()));
		viewGroup.setLayoutParams(params);
		viewGroup.setBackgroundColor(Color.parseColor(CoreConstants.ADFORM_COLOR));

		LinearLayout inEditContainer = new LinearLayout(viewGroup.getContext());
		inEditContainer.setGravity(Gravity.CENTER);
		inEditContainer.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(params);
		infoParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		viewGroup.addView(inEditContainer, infoParams);

		// -1 is the value the master tag check treats as not configured.
		if (masterTagId == -1) {
			inEditContainer.addView(addInEditInfo(viewGroup.getContext(), "Master TAG is missing!"));
		}

		String layoutError = getLayoutParameterError(AdSize.LayoutType.WIDTH, this.adSize);
		if (layoutError != null) {
			inEditContainer.addView(addInEditInfo(viewGroup.getContext(), layoutError + " Using default value of " + adSize.getWidth() + "."));
		}

		layoutError = getLayoutParameterError(AdSize.LayoutType.HEIGHT, this.adSize);
		if (layoutError != null) {
			inEditContainer.addView(addInEditInfo(viewGroup.getContext(), layoutError + " Using default value of " + adSize.getHeight() + "."));
		}
	}

	private TextView addInEditInfo(Context context, String message) {
		TextView infoText = new TextView(context);
		infoText.setTextSize(10);
		infoText.setGravity(Gravity.CENTER);
		infoText.setText(message);
		return infoText;
	}

	/**
	 * Call to adjust layout size according default parameter rules. (includes: min/max size detection, default size applying).
	 */
	public ViewGroup.LayoutParams modifyLayoutParams(Context context, ViewGroup.LayoutParams layoutParams, boolean isContractUse) {
		if (context == null || layoutParams == null) {
			return null;
		}

		// Context and params are checked before this call; null for either returns null and leaves
		// nothing modified.
		Dimen defaultDimen = Utils.createDefaultDimen(context);

		// Precedence: a SmartAdSize always wins, even when isContractUse is true; otherwise the
		// contract size is used only for contract use; then the configured size; and with no size
		// at all both dimensions take device defaults.
		if (adSize != null && adSize instanceof SmartAdSize) {
			prepareParamsByAdSize(context, layoutParams, defaultDimen, adSize);
		} else if (isContractUse && contractAdSize != null) {
			prepareParamsByAdSize(context, layoutParams, defaultDimen, contractAdSize);
		} else if (adSize != null) {
			prepareParamsByAdSize(context, layoutParams, defaultDimen, adSize);
		} else {
			layoutParams.width = defaultDimen.width;
			layoutParams.height = defaultDimen.height;
		}

		return layoutParams;
	}

	void prepareParamsByAdSize(Context context, ViewGroup.LayoutParams layoutParams, Dimen defaultDimen, AdSize chosenSize) {
		// Width and height are validated independently; for example, width 320 and height -1 yield
		// the width converted to pixels alongside the default height.
		layoutParams.width = (getLayoutParameterError(AdSize.LayoutType.WIDTH, chosenSize) == null) ? chosenSize.getWidthInPx(context) : defaultDimen.width;
		layoutParams.height = (getLayoutParameterError(AdSize.LayoutType.HEIGHT, chosenSize) == null) ? chosenSize.getHeightInPx(context) : defaultDimen.height;
	}

	public void calculateSmartAdSize(Context context, int parentWidth) {
		// Only a SmartAdSize still at the 1x1 placeholder is resolved; any other size is left as
		// is and only logged.
		if (adSize != null && adSize instanceof SmartAdSize) {
			Dimen screenSize = Utils.pullScreenSize(context);
			int orientation = context.getResources().getConfiguration().orientation;

			float density = context.getResources().getDisplayMetrics().density;
			if (adSize.getWidth() == 1 && adSize.getHeight() == 1) {
				// Tablet check comes first, so a tablet gets the tablet height in either
				// orientation.
				if (CoreUtils.isTablet(context)) {
					adSize.setHeight(SmartAdSize.HEIGHT_FOR_TABLETS);
				} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					adSize.setHeight(SmartAdSize.HEIGHT_IN_PORTRAIT);
				} else {
					adSize.setHeight(SmartAdSize.HEIGHT_IN_LANDSCAPE);
				}

				// A positive parent width in pixels is converted to dp using the display density;
				// otherwise the full screen width is used.
				if (parentWidth > 0) {
					adSize.setWidth(CoreUtils.pxToDp(parentWidth, density));
				} else {
					adSize.setWidth(CoreUtils.pxToDp(screenSize.width, density));
				}
			}

			Log.debugWarning(adSize.toString());
		}
	}

	/**
	 * Ignores any existing params and returns new ones sized exactly to the given screen
	 * dimensions in pixels.
	 */
	public ViewGroup.LayoutParams maxOutLayoutParams(Dimen screenSize) {
		if (screenSize == null) {
			return null;
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.width = screenSize.width;
		params.height = screenSize.height;

		return params;
	}

	public AdSize getAdSizeOrDefaultSize(Context context) {
		// Starts from device-type defaults; with no configured adSize these are returned as they
		// are, even when a contract size exists.
		AdSize resolvedSize = new AdSize((int) Utils.getWidthDeviceType(context), (int) Utils.getHeightDeviceType(context));
		if (adSize == null) {
			return resolvedSize;
		}

		// A contract size, when present, replaces the configured size entirely; each dimension is
		// copied only if valid, so contract width 320 with height -1 keeps the default height.
		if (contractAdSize != null) {
			if (getLayoutParameterError(AdSize.LayoutType.WIDTH, contractAdSize) == null) {
				resolvedSize.setWidth(contractAdSize.getWidth());
			}

			if (getLayoutParameterError(AdSize.LayoutType.HEIGHT, contractAdSize) == null) {
				resolvedSize.setHeight(contractAdSize.getHeight());
			}
		} else {
			if (getLayoutParameterError(AdSize.LayoutType.WIDTH, adSize) == null) {
				resolvedSize.setWidth(adSize.getWidth());
			}

			if (getLayoutParameterError(AdSize.LayoutType.HEIGHT, adSize) == null) {
				resolvedSize.setHeight(adSize.getHeight());
			}
		}

		return resolvedSize;
	}

	/**
	 * Returns null when the dimension is usable, otherwise a message. A null type or size gives
	 * "Ad size not defined.", -1 gives "Ad WIDTH not defined." or "Ad HEIGHT not defined.", and a
	 * value under the minimum gives the "Minimum supported" message.
	 */
	public static String getLayoutParameterError(AdSize.LayoutType layoutType, AdSize adSize) {
		if (layoutType == null || adSize == null) {
			return "Ad size not defined.";
		}

		int paramMinSize = -1;
		int paramSize = -1;

		if (layoutType == AdSize.LayoutType.WIDTH) {
			paramMinSize = CoreConstants.MIN_BANNER_WIDTH;
			paramSize = adSize.getWidth();
		} else if (layoutType == AdSize.LayoutType.HEIGHT) {
			paramMinSize = CoreConstants.MIN_BANNER_HEIGHT;
			paramSize = adSize.getHeight();
		}

		if (paramMinSize == -1 || paramSize == -1) {
			return "Ad " + layoutType.name() + " not defined.";
		} else if (paramSize < paramMinSize) {
			return "Minimum supported " + layoutType.name() + " is " + paramMinSize + ", was provided " + paramSize + ".";
		}

		return null;
	}

	public static String extractDimen(String layoutDimen) {
		if (TextUtils.isEmpty(layoutDimen)) {
			return null;
		}

		// The pattern can match an empty string, so find() always matches at position 0: "320dp"
		// gives "320", " -1 " gives "-1" after trimming, and "dp320" gives an empty match and
		// therefore null. A lone "-" is returned as is and later fails Integer.parseInt.
		Pattern pattern = Pattern.compile("(-)?[0-9]*");

		Matcher matcher = pattern.matcher(layoutDimen.trim());
		if (matcher.find()) {
			if (TextUtils.isEmpty(matcher.group())) {
				return null;
			} else {
				return matcher.group();
			}
		}

		return null;
	}
}
