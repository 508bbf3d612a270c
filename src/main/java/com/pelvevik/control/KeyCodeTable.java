/*
 * Translates Android key codes into a second numbering through a byte array that is filled once,
 * when the class loads. Callers look up keyCodeTable[androidKeyCode], and any slot the static
 * block does not assign stays 0, so 0 means no mapping. The left and right Ctrl keys share one
 * value, and so do the two Alt keys, while the two Shift keys stay distinct. The named constants
 * and the letter list repeat numbers that also appear as table values.
 */
package com.pelvevik.control;

import android.view.KeyEvent;

public class KeyCodeTable {
	/**
	 * Each constant holds the number in its name, and many of them equal values stored below: 29
	 * is stored for both Ctrl keys, 42 for left Shift, 54 for right Shift and 56 for both Alt
	 * keys. All the numbers fit in a signed byte, so they can be compared directly with table
	 * entries.
	 */
	public static final short KEY_CODE_29 = 29;
	public static final short KEY_CODE_42 = 42;
	public static final short KEY_CODE_125 = 125;
	public static final short KEY_CODE_69 = 69;
	public static final short KEY_CODE_109 = 109;
	public static final short KEY_CODE_104 = 104;
	public static final short KEY_CODE_119 = 119;
	public static final short KEY_CODE_99 = 99;
	public static final short KEY_CODE_100 = 100;
	public static final short KEY_CODE_54 = 54;
	public static final short KEY_CODE_126 = 126;
	public static final short KEY_CODE_57 = 57;
	public static final short KEY_CODE_15 = 15;
	public static final short KEY_CODE_127 = 127;
	public static final short KEY_CODE_58 = 58;
	public static final short KEY_CODE_111 = 111;
	public static final short KEY_CODE_108 = 108;
	public static final short KEY_CODE_105 = 105;
	public static final short KEY_CODE_106 = 106;
	public static final short KEY_CODE_103 = 103;
	public static final short KEY_CODE_107 = 107;
	public static final short KEY_CODE_1 = 1;
	public static final short KEY_CODE_59 = 59;
	public static final short KEY_CODE_68 = 68;
	public static final short KEY_CODE_87 = 87;
	public static final short KEY_CODE_88 = 88;
	public static final short KEY_CODE_60 = 60;
	public static final short KEY_CODE_61 = 61;
	public static final short KEY_CODE_62 = 62;
	public static final short KEY_CODE_63 = 63;
	public static final short KEY_CODE_64 = 64;
	public static final short KEY_CODE_65 = 65;
	public static final short KEY_CODE_66 = 66;
	public static final short KEY_CODE_67 = 67;
	public static final short KEY_CODE_102 = 102;
	public static final short KEY_CODE_110 = 110;
	public static final short KEY_CODE_98 = 98;
	public static final short KEY_CODE_96 = 96;
	
	public static final short KEY_CODE_56 = 56;
	// indexed by Android key code
	public static final byte[] keyCodeTable = new byte[143];
	static {
		keyCodeTable[KeyEvent.KEYCODE_SOFT_LEFT] = 75;
		keyCodeTable[KeyEvent.KEYCODE_SOFT_RIGHT] = 77;
		keyCodeTable[KeyEvent.KEYCODE_HOME] = 71;

		// Digit 0 maps to 11 while 1 through 9 map to 2 through 10, so 0 comes after 9 in the
		// target numbering rather than before 1.
		keyCodeTable[KeyEvent.KEYCODE_0] = 11;
		keyCodeTable[KeyEvent.KEYCODE_1] = 2;
		keyCodeTable[KeyEvent.KEYCODE_2] = 3;
		keyCodeTable[KeyEvent.KEYCODE_3] = 4;
		keyCodeTable[KeyEvent.KEYCODE_4] = 5;
		keyCodeTable[KeyEvent.KEYCODE_5] = 6;
		keyCodeTable[KeyEvent.KEYCODE_6] = 7;
		keyCodeTable[KeyEvent.KEYCODE_7] = 8;
		keyCodeTable[KeyEvent.KEYCODE_8] = 9;
		keyCodeTable[KeyEvent.KEYCODE_9] = 10;

		keyCodeTable[KeyEvent.KEYCODE_DPAD_UP] = 103;
		keyCodeTable[KeyEvent.KEYCODE_DPAD_DOWN] = 108;
		keyCodeTable[KeyEvent.KEYCODE_DPAD_LEFT] = 105;
		keyCodeTable[KeyEvent.KEYCODE_DPAD_RIGHT] = 106;

		keyCodeTable[KeyEvent.KEYCODE_A] = 30;
		keyCodeTable[KeyEvent.KEYCODE_B] = 48;
		keyCodeTable[KeyEvent.KEYCODE_C] = 46;
		keyCodeTable[KeyEvent.KEYCODE_D] = 32;
		keyCodeTable[KeyEvent.KEYCODE_E] = 18;
		keyCodeTable[KeyEvent.KEYCODE_F] = 33;
		keyCodeTable[KeyEvent.KEYCODE_G] = 34;
		keyCodeTable[KeyEvent.KEYCODE_H] = 35;
		keyCodeTable[KeyEvent.KEYCODE_I] = 23;
		keyCodeTable[KeyEvent.KEYCODE_J] = 36;
		keyCodeTable[KeyEvent.KEYCODE_K] = 37;
		keyCodeTable[KeyEvent.KEYCODE_L] = 38;
		keyCodeTable[KeyEvent.KEYCODE_M] = 50;
		keyCodeTable[KeyEvent.KEYCODE_N] = 49;
		keyCodeTable[KeyEvent.KEYCODE_O] = 24;
		keyCodeTable[KeyEvent.KEYCODE_P] = 25;
		keyCodeTable[KeyEvent.KEYCODE_Q] = 16;
		keyCodeTable[KeyEvent.KEYCODE_R] = 19;
		keyCodeTable[KeyEvent.KEYCODE_S] = 31;
		keyCodeTable[KeyEvent.KEYCODE_T] = 20;
		keyCodeTable[KeyEvent.KEYCODE_U] = 22;
		keyCodeTable[KeyEvent.KEYCODE_V] = 47;
		keyCodeTable[KeyEvent.KEYCODE_W] = 17;
		keyCodeTable[KeyEvent.KEYCODE_X] = 45;
		keyCodeTable[KeyEvent.KEYCODE_Y] = 21;
		keyCodeTable[KeyEvent.KEYCODE_Z] = 44;

		keyCodeTable[KeyEvent.KEYCODE_COMMA] = 51;
		keyCodeTable[KeyEvent.KEYCODE_PERIOD] = 52;
		// Both Alt keys write the same value, so a lookup cannot tell which side was pressed; Ctrl
		// below works the same way.
		keyCodeTable[KeyEvent.KEYCODE_ALT_LEFT] = 56;
		keyCodeTable[KeyEvent.KEYCODE_ALT_RIGHT] = 56;
		keyCodeTable[KeyEvent.KEYCODE_SHIFT_LEFT] = 42;
		keyCodeTable[KeyEvent.KEYCODE_SHIFT_RIGHT] = 54;
		keyCodeTable[KeyEvent.KEYCODE_TAB] = 15;
		keyCodeTable[KeyEvent.KEYCODE_SPACE] = 57;
		keyCodeTable[KeyEvent.KEYCODE_ENTER] = 28;
		keyCodeTable[KeyEvent.KEYCODE_DEL] = 14;

		keyCodeTable[KeyEvent.KEYCODE_GRAVE] = 41;

		keyCodeTable[KeyEvent.KEYCODE_MINUS] = 12;
		keyCodeTable[KeyEvent.KEYCODE_EQUALS] = 13;
		keyCodeTable[KeyEvent.KEYCODE_LEFT_BRACKET] = 26;
		keyCodeTable[KeyEvent.KEYCODE_RIGHT_BRACKET] = 27;

		/* \ */keyCodeTable[KeyEvent.KEYCODE_BACKSLASH] = 43;
		/* ; */keyCodeTable[KeyEvent.KEYCODE_SEMICOLON] = 39;

		keyCodeTable[KeyEvent.KEYCODE_APOSTROPHE] = 40;
		keyCodeTable[KeyEvent.KEYCODE_SLASH] = 53;

		keyCodeTable[KeyEvent.KEYCODE_PAGE_UP] = 104;
		keyCodeTable[KeyEvent.KEYCODE_PAGE_DOWN] = 109;
		keyCodeTable[KeyEvent.KEYCODE_FORWARD_DEL] = 111;
		keyCodeTable[KeyEvent.KEYCODE_CTRL_LEFT] = 29;
		keyCodeTable[KeyEvent.KEYCODE_CTRL_RIGHT] = 29;
		keyCodeTable[KeyEvent.KEYCODE_CAPS_LOCK] = 58;
		keyCodeTable[KeyEvent.KEYCODE_MOVE_HOME] = 102;
		keyCodeTable[KeyEvent.KEYCODE_MOVE_END] = 107;

		// F1 to F10 map to the consecutive values 59 to 68, but F11 and F12 jump to 87 and 88, so
		// a function-key index cannot be computed by adding an offset.
		keyCodeTable[KeyEvent.KEYCODE_F1] = 59;
		keyCodeTable[KeyEvent.KEYCODE_F2] = 60;
		keyCodeTable[KeyEvent.KEYCODE_F3] = 61;
		keyCodeTable[KeyEvent.KEYCODE_F4] = 62;
		keyCodeTable[KeyEvent.KEYCODE_F5] = 63;
		keyCodeTable[KeyEvent.KEYCODE_F6] = 64;
		keyCodeTable[KeyEvent.KEYCODE_F7] = 65;
		keyCodeTable[KeyEvent.KEYCODE_F8] = 66;
		keyCodeTable[KeyEvent.KEYCODE_F9] = 67;
		keyCodeTable[KeyEvent.KEYCODE_F10] = 68;

		keyCodeTable[KeyEvent.KEYCODE_F11] = 87;
		keyCodeTable[KeyEvent.KEYCODE_F12] = 88;
	}
	
	/**
	 * Holds the same values as the KEYCODE_A to KEYCODE_Z entries above, in alphabetical order.
	 * letterKeyCodes[c - 'a'] therefore gives the code for a lowercase letter c: for 'c', index 2
	 * gives 46, which matches the KEYCODE_C entry.
	 */
	public static final byte[] letterKeyCodes = { 30, 48, 46, 32, 18, 33, 34, 35, 23, 36, 37, 38, 50, 49, 24, 25, 16, 19, 31, 20, 22, 47, 17, 45, 21, 44 };
}
