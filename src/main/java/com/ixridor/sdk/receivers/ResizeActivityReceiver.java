/*
 * Relays the single BACKGROUND_ATTACH broadcast command to a ResizeActivityBCListener.
 * commandBackgroundAttach builds the intent under this receiver's identifier. onBaseCommand drops
 * the command when no listener is set or when BC_VIEW_ID differs from the listener's unique id,
 * then decodes the number through parseType.
 */
package com.ixridor.sdk.receivers;

import android.content.Intent;
import android.os.Bundle;

public class ResizeActivityReceiver extends AbstractBCReceiver {

	/**
	 * Supported commands
	 */
	public static enum Command {
		UNDEFINED(0), BACKGROUND_ATTACH(1);

		private int value;

		Command(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Only 1 maps to BACKGROUND_ATTACH; anything else becomes UNDEFINED, which the switch
		 * below skips.
		 */
		public static Command parseType(int command) {
			switch (command) {
				case 1:
					return BACKGROUND_ATTACH;
			}
			return UNDEFINED;
		}
	}

	public static final String IDENTIFIER = "com.ixridor.app.RESIZE_ACTIVITY_RECEIVER";
	private ResizeActivityBCListener mListener;

	public ResizeActivityReceiver(ResizeActivityBCListener l) {
		this.mListener = l;
	}

	/**
	 * Interface for the parent context to implement handling of {@link Command} broadcasts.
	 * 
	 */
	public interface ResizeActivityBCListener {
		void onBackgroundAttach();

		String getUniqueId();

	}

	@Override
	protected void onBaseCommand(int command, Bundle extras) {
		if (mListener == null) {
			return;
		}

		// Commands for another view id end here with no callback.
		if (!extras.getString("BC_VIEW_ID").equals(mListener.getUniqueId())) {
			return;
		}

		switch (Command.parseType(command)) {
			case BACKGROUND_ATTACH:
				mListener.onBackgroundAttach();
				break;
		}
	}

	public static Intent commandBackgroundAttach() {
		return createCommandIntent(IDENTIFIER, Command.BACKGROUND_ATTACH.getValue());
	}

	public void setListener(ResizeActivityBCListener listener) {
		mListener = listener;
	}
}
