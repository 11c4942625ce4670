/*
 * Maps integer expand broadcast commands onto an ExpandBCListener, with intents built by the
 * static factories under this receiver's identifier. In onBaseCommand, START and END reach
 * onExpandStart and onExpandEnd only when BC_VIEW_ID equals the listener's unique id. An END
 * carrying any other id calls onShouldNotReattach. Without a listener every command is ignored,
 * and setListener can replace it at any time.
 */
package com.ixridor.sdk.receivers;

import android.content.Intent;
import android.os.Bundle;

public class ExpandTwoBCReceiver extends AbstractBCReceiver {
	private ExpandBCListener mListener;
	public static final String IDENTIFIER = "com.ixridor.app.EXPAND_TWO_RECEIVER";

	/**
	 * Supported commands
	 */
	public static enum Command {
		UNDEFINED(0), END(1), START(2);

		private int value;

		Command(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * 2 gives START and 1 gives END; every other value, such as 0 or 5, gives UNDEFINED and no
		 * callback.
		 */
		public static Command parseType(int command) {
			switch (command) {
				case 1:
					return END;
				case 2:
					return START;
			}
			return UNDEFINED;
		}
	}

	public ExpandTwoBCReceiver(ExpandBCListener listener) {
		this.mListener = listener;
	}

	@Override
	protected void onBaseCommand(int command, Bundle extras) {
		if (mListener == null) {
			return;
		}

		if (extras.getString("BC_VIEW_ID").equals(mListener.getUniqueId())) {
			switch (Command.parseType(command)) {
				case START:
					mListener.onExpandStart();
					break;
				case END:
					mListener.onExpandEnd();
					break;

				default:
					break;
			}
		} else {
			// Only END for a foreign id gets a reaction here; other commands for that id do
			// nothing.
			if (Command.parseType(command) == Command.END) {
				mListener.onShouldNotReattach();
			}
		}

	}

	public static Intent commandStart() {
		return createCommandIntent(IDENTIFIER, Command.START.getValue());
	}

	public static Intent commandEnd() {
		return createCommandIntent(IDENTIFIER, Command.END.getValue());
	}

	/**
	 * Interface for the parent context to implement handling of {@link Command} broadcasts.
	 * 
	 */
	public interface ExpandBCListener {
		void onExpandStart();

		void onExpandEnd();

		void onShouldNotReattach();

		String getUniqueId();
	}

	public void setListener(ExpandBCListener listener) {
		this.mListener = listener;

	}

}
