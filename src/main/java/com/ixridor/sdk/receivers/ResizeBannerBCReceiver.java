/*
 * Dispatches four resize commands to a ResizeBannerBCListener: resize start and end, and adding or
 * removing a mock preview bitmap. The static factories produce each command intent; commandAddMock
 * also stores the bitmap under MOCK_PREVIEW, and onBaseCommand reads it back from that same key
 * for ADD_MOCK. Commands are ignored when no listener is set or when BC_VIEW_ID does not equal the
 * listener's id.
 */
package com.ixridor.sdk.receivers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

public class ResizeBannerBCReceiver extends AbstractBCReceiver {

	/**
	 * Supported commands
	 */
	public static enum Command {
		UNDEFINED(0), END(1), START(2), REMOVE_MOCK(3), ADD_MOCK(4);

		private int value;

		Command(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Values 1 to 4 give END, START, REMOVE_MOCK and ADD_MOCK, so 3 yields REMOVE_MOCK, while
		 * 0 or 5 yield UNDEFINED and no callback.
		 */
		public static Command parseType(int command) {
			switch (command) {
				case 1:
					return END;
				case 2:
					return START;
				case 3:
					return REMOVE_MOCK;
				case 4:
					return ADD_MOCK;
			}
			return UNDEFINED;
		}
	}

	public static final String IDENTIFIER = "com.ixridor.app.RESIZE_RECEIVER";
	/**
	 * The same key is used to write the bitmap in commandAddMock and to read it in onBaseCommand,
	 * so both must stay equal.
	 */
	public static final String MOCK_PREVIEW = "MOCK_PREVIEW";
	private ResizeBannerBCListener mListener;

	public ResizeBannerBCReceiver(ResizeBannerBCListener l) {
		this.mListener = l;
	}

	/**
	 * Interface for the parent context to implement handling of {@link Command} broadcasts.
	 * 
	 */
	public interface ResizeBannerBCListener {
		void onResizeEnd();

		void onResizeStart();

		void onRemoveMock();

		void onAddMock(Bitmap mockBitmap);

		String getUniqueId();

	}

	@Override
	protected void onBaseCommand(int command, Bundle extras) {
		if (mListener == null) {
			return;
		}

		if (!extras.getString("BC_VIEW_ID").equals(mListener.getUniqueId())) {
			return;
		}

		switch (Command.parseType(command)) {
			case END:
				mListener.onResizeEnd();
				break;
			case START:
				mListener.onResizeStart();
				break;
			case REMOVE_MOCK:
				mListener.onRemoveMock();
				break;
			case ADD_MOCK:
				// The bitmap travels as a Parcelable extra and is cast back; if the extra is
				// absent, getParcelable returns null and the listener receives null.
				mListener.onAddMock((Bitmap) extras.getParcelable(MOCK_PREVIEW));
				break;
		}
	}

	public static Intent commandStart() {
		return createCommandIntent(IDENTIFIER, Command.START.getValue());
	}

	public static Intent commandEnd() {
		return createCommandIntent(IDENTIFIER, Command.END.getValue());
	}

	public static Intent commandRemoveMock() {
		return createCommandIntent(IDENTIFIER, Command.REMOVE_MOCK.getValue());
	}

	public static Intent commandAddMock(Bitmap mockBitmap) {
		Intent intent = createCommandIntent(IDENTIFIER, Command.ADD_MOCK.getValue());
		intent.putExtra(MOCK_PREVIEW, mockBitmap);
		return intent;
	}

	public void setListener(ResizeBannerBCListener listener) {
		mListener = listener;
	}
}
