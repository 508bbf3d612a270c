/*
 * Holds plain int codes grouped by kind, plus one private helper that sets bit 30 of a value.
 * DirectionPad takes the scan codes for its eight buttons from ScanCodes and their key codes from
 * KeyCodes, then hands them to ControlBase.dispatchKey. Many large entries in KeyCodes and
 * AltCodes equal a small value plus 0x40000000, the sum that withHighBit produces; for instance
 * 1073741894 is 0x40000000 + 70. Nothing in the code ties such a pair together, so editing one
 * side leaves the other at its old number.
 */
package com.pelvevik.control;

/**
 * Constant groups for the control classes. Most names carry their own value; the keys that
 * DirectionPad sends are named for their key. The nested classes are not static, but their
 * fields are compile-time constants. They can be read as ControlConstants.ScanCodes.SCAN_CODE_A
 * without any instance, and the compiler inlines them into callers. The groups overlap
 * numerically. For example, 48 appears in AltCodes, KeyCodes and ScanCodes, and 1073741894 appears
 * in AltCodes and KeyCodes. A bare value therefore cannot tell which group it came from.
 */
public class ControlConstants {

    /**
     * This is bit 30, decimal 1073741824, the same value as KeyCodes.KEY_CODE_1073741824. It sits
     * below the sign bit, so OR-ing it into any non-negative int gives a positive int. Its low 30
     * bits are zero, so for any value below 2^30, adding it and OR-ing it in give the same result.
     */
    private final static int FLAG_HIGH_BIT = 0x40000000;

    /**
     * Sets bit 30 and keeps every other bit. For example, withHighBit(80) is 0x40000000 | 0x50 =
     * 1073741904, the value of KeyCodes.KEY_CODE_LEFT, and withHighBit(70) is 1073741894, the
     * value of ALT_CODE_1073741894. Calling it again changes nothing: withHighBit(1073741904) is
     * also 1073741904, so after the call a value and its partner cannot be told apart. A negative
     * input stays negative because bit 31 is untouched.
     */
    private static int withHighBit(int x) {
        return x | FLAG_HIGH_BIT;
    }

    /**
     * Two families share this class: ACTION_1 to ACTION_5 count up by one, while MODE_1 to MODE_16
     * are the single bits 0 through 4. ACTION_1, ACTION_2 and ACTION_4 have the same values as
     * MODE_1, MODE_2 and MODE_4, so a stored 1, 2 or 4 does not say which family it came from; the
     * field or argument holding it has to carry that meaning.
     */
    class ActionFlags {
        public final static int ACTION_1 = 1;
        public final static int ACTION_2 = 2;
        /**
         * 3 is also MODE_1 | MODE_2, so in any mask that mixes action numbers with mode bits,
         * ACTION_3 reads as two modes set at once.
         */
        public final static int ACTION_3 = 3;
        public final static int ACTION_4 = 4;
        /**
         * Likewise 5 equals MODE_1 | MODE_4. ACTION values are plain counts, so == is the test
         * that fits them, not a bit test: (ACTION_5 & ACTION_4) != 0 is true even though the two
         * actions differ.
         */
        public final static int ACTION_5 = 5;
        /**
         * Each MODE value has exactly one bit set, so any set of modes OR-ed together stays unique
         * and can be split back with &. For example, MODE_2 | MODE_8 is 10; 10 & MODE_8 is 8,
         * while 10 & MODE_4 is 0.
         */
        public final static int MODE_1 = 1;
        public final static int MODE_2 = 2;
        public final static int MODE_4 = 4;
        public final static int MODE_8 = 8;
        /**
         * MODE_16 is bit 4, so OR-ing all five modes gives 31. A mask built only from these
         * constants never exceeds 31 and fits in a byte.
         */
        public final static int MODE_16 = 16;
    }

    /**
     * Holds 48 to 57, 70 to 75, 77 to 82, 97 to 122 and 127, plus a bit-30 partner for each value
     * from 70 to 75 and from 77 to 82. The value 76 appears neither on its own nor as 1073741900.
     * Source order does not follow numeric order: 112 to 122 come first and 97 to 111 come last,
     * so checking for a value means reading every line.
     */
    class AltCodes {
        /**
         * ALT_CODE_112 to ALT_CODE_122 continue the run ALT_CODE_97 to ALT_CODE_111 at the bottom
         * of the class; together they cover every integer from 97 to 122, which is 26 values.
         */
        public final static int ALT_CODE_112 = 112;
        public final static int ALT_CODE_113 = 113;
        public final static int ALT_CODE_114 = 114;
        public final static int ALT_CODE_115 = 115;
        public final static int ALT_CODE_116 = 116;
        public final static int ALT_CODE_117 = 117;
        public final static int ALT_CODE_118 = 118;
        public final static int ALT_CODE_119 = 119;
        public final static int ALT_CODE_120 = 120;
        public final static int ALT_CODE_121 = 121;
        public final static int ALT_CODE_122 = 122;
        /**
         * Each of ALT_CODE_70 to ALT_CODE_75 has a partner further down equal to withHighBit of
         * it, from 70 + 1073741824 = 1073741894 up to 75 + 1073741824 = 1073741899. Narrowing a
         * partner to byte keeps only its low eight bits, which are those of the small value:
         * (byte) 1073741894 is 70, so the pair collapses into one value.
         */
        public final static int ALT_CODE_70 = 70;
        public final static int ALT_CODE_71 = 71;
        public final static int ALT_CODE_72 = 72;
        public final static int ALT_CODE_73 = 73;
        public final static int ALT_CODE_74 = 74;
        public final static int ALT_CODE_75 = 75;
        /**
         * The run restarts at 77 after skipping 76, and the partner run jumps in the same way,
         * from 1073741899 straight to 1073741901. Keeping the pairing complete for 76 would take
         * both ALT_CODE_76 and ALT_CODE_1073741900.
         */
        public final static int ALT_CODE_77 = 77;
        public final static int ALT_CODE_78 = 78;
        public final static int ALT_CODE_79 = 79;
        public final static int ALT_CODE_80 = 80;
        public final static int ALT_CODE_81 = 81;
        public final static int ALT_CODE_82 = 82;
        /**
         * From here the high partners alternate line by line with ALT_CODE_48 to ALT_CODE_57, but
         * the two runs are unrelated: 1073741894 - 1073741824 is 70, not 48. A partner is
         * identified by its numeric offset, not by the line next to it.
         */
        public final static int ALT_CODE_1073741894 = 1073741894;
        public final static int ALT_CODE_1073741895 = 1073741895;
        public final static int ALT_CODE_1073741896 = 1073741896;
        public final static int ALT_CODE_1073741897 = 1073741897;
        public final static int ALT_CODE_48 = 48;
        public final static int ALT_CODE_1073741898 = 1073741898;
        public final static int ALT_CODE_49 = 49;
        public final static int ALT_CODE_1073741899 = 1073741899;
        public final static int ALT_CODE_50 = 50;
        /**
         * 127 is the largest small entry and equals Byte.MAX_VALUE, so every small AltCodes value
         * fits a signed byte unchanged; only the bit-30 partners lose information when narrowed.
         */
        public final static int ALT_CODE_127 = 127;
        public final static int ALT_CODE_51 = 51;
        /**
         * 1073741901 is 0x40000000 + 77, the partner of ALT_CODE_77. The run continues one at a
         * time up to 1073741906, the partner of ALT_CODE_82.
         */
        public final static int ALT_CODE_1073741901 = 1073741901;
        public final static int ALT_CODE_52 = 52;
        public final static int ALT_CODE_1073741902 = 1073741902;
        public final static int ALT_CODE_53 = 53;
        public final static int ALT_CODE_1073741903 = 1073741903;
        public final static int ALT_CODE_54 = 54;
        public final static int ALT_CODE_1073741904 = 1073741904;
        public final static int ALT_CODE_55 = 55;
        public final static int ALT_CODE_1073741905 = 1073741905;
        public final static int ALT_CODE_56 = 56;
        public final static int ALT_CODE_1073741906 = 1073741906;
        public final static int ALT_CODE_57 = 57;
        public final static int ALT_CODE_97 = 97;
        public final static int ALT_CODE_98 = 98;
        public final static int ALT_CODE_99 = 99;
        public final static int ALT_CODE_100 = 100;
        public final static int ALT_CODE_101 = 101;
        public final static int ALT_CODE_102 = 102;
        public final static int ALT_CODE_103 = 103;
        public final static int ALT_CODE_104 = 104;
        public final static int ALT_CODE_105 = 105;
        public final static int ALT_CODE_106 = 106;
        public final static int ALT_CODE_107 = 107;
        public final static int ALT_CODE_108 = 108;
        public final static int ALT_CODE_109 = 109;
        public final static int ALT_CODE_110 = 110;
        public final static int ALT_CODE_111 = 111;
    }

    /**
     * The small entries are 8, 9, 13, 27, every integer from 32 to 64, every integer from 91 to
     * 122, and 127; nothing from 65 to 90 is present. Every other entry is 0x40000000 plus an
     * offset: 0 for KEY_CODE_1073741824, then offsets from 57 up to 282. The eight entries with
     * descriptive names are exactly the ones DirectionPad reads.
     */
    class KeyCodes {
        public final static int KEY_CODE_52 = 52;
        /**
         * The offsets of the high entries line up with ScanCodes: 1073741888 - 1073741824 is 64,
         * and SCAN_CODE_64 exists. The offsets skip 130 to 132, 165 to 175, 222 to 223 and 232 to
         * 256, the same runs that ScanCodes lacks. The reverse does not hold: ScanCodes has 76 and
         * 100, but 1073741900 and 1073741924 are not here.
         */
        public final static int KEY_CODE_1073741888 = 1073741888;
        public final static int KEY_CODE_1073741941 = 1073741941;
        public final static int KEY_CODE_1073742025 = 1073742025;
        public final static int KEY_CODE_1073742104 = 1073742104;
        public final static int KEY_CODE_53 = 53;
        public final static int KEY_CODE_1073741889 = 1073741889;
        public final static int KEY_CODE_1073741942 = 1073741942;
        public final static int KEY_CODE_1073742026 = 1073742026;
        public final static int KEY_CODE_1073742105 = 1073742105;
        public final static int KEY_CODE_54 = 54;
        public final static int KEY_CODE_1073741890 = 1073741890;
        public final static int KEY_CODE_1073741943 = 1073741943;
        public final static int KEY_CODE_1073742027 = 1073742027;
        public final static int KEY_CODE_1073742106 = 1073742106;
        public final static int KEY_CODE_55 = 55;
        public final static int KEY_CODE_1073741891 = 1073741891;
        public final static int KEY_CODE_1073741944 = 1073741944;
        public final static int KEY_CODE_1073742028 = 1073742028;
        public final static int KEY_CODE_56 = 56;
        public final static int KEY_CODE_1073741892 = 1073741892;
        public final static int KEY_CODE_1073741945 = 1073741945;
        public final static int KEY_CODE_1073742029 = 1073742029;
        public final static int KEY_CODE_57 = 57;
        public final static int KEY_CODE_1073741893 = 1073741893;
        public final static int KEY_CODE_1073741946 = 1073741946;
        public final static int KEY_CODE_1073742030 = 1073742030;
        public final static int KEY_CODE_58 = 58;
        public final static int KEY_CODE_1073741894 = 1073741894;
        public final static int KEY_CODE_1073741947 = 1073741947;
        public final static int KEY_CODE_1073742031 = 1073742031;
        public final static int KEY_CODE_59 = 59;
        public final static int KEY_CODE_1073741895 = 1073741895;
        public final static int KEY_CODE_1073741948 = 1073741948;
        public final static int KEY_CODE_1073742032 = 1073742032;
        public final static int KEY_CODE_60 = 60;
        public final static int KEY_CODE_1073741896 = 1073741896;
        public final static int KEY_CODE_1073741949 = 1073741949;
        public final static int KEY_CODE_1073742033 = 1073742033;
        public final static int KEY_CODE_61 = 61;
        public final static int KEY_CODE_1073741897 = 1073741897;
        public final static int KEY_CODE_1073741950 = 1073741950;
        public final static int KEY_CODE_1073742034 = 1073742034;
        public final static int KEY_CODE_62 = 62;
        public final static int KEY_CODE_1073741898 = 1073741898;
        public final static int KEY_CODE_1073741951 = 1073741951;
        public final static int KEY_CODE_1073742035 = 1073742035;
        public final static int KEY_CODE_63 = 63;
        public final static int KEY_CODE_1073741899 = 1073741899;
        public final static int KEY_CODE_1073741952 = 1073741952;
        public final static int KEY_CODE_1073742036 = 1073742036;
        public final static int KEY_CODE_64 = 64;
        public final static int KEY_CODE_127 = 127;
        public final static int KEY_CODE_1073741953 = 1073741953;
        public final static int KEY_CODE_1073742037 = 1073742037;
        public final static int KEY_CODE_91 = 91;
        public final static int KEY_CODE_1073741901 = 1073741901;
        public final static int KEY_CODE_1073741957 = 1073741957;
        public final static int KEY_CODE_1073742038 = 1073742038;
        public final static int KEY_CODE_92 = 92;
        public final static int KEY_CODE_1073741902 = 1073741902;
        public final static int KEY_CODE_1073741958 = 1073741958;
        public final static int KEY_CODE_1073742039 = 1073742039;
        public final static int KEY_CODE_93 = 93;
        /**
         * The four arrow entries are withHighBit of the arrow scan codes: 79 gives 1073741903, 80
         * gives 1073741904, 81 gives 1073741905 and 82 gives 1073741906. Here they are declared in
         * ascending order RIGHT, LEFT, DOWN, UP, while DirectionPad's arrays use Left, Right, Up,
         * Down.
         */
        public final static int KEY_CODE_RIGHT = 1073741903;
        public final static int KEY_CODE_1073741977 = 1073741977;
        public final static int KEY_CODE_1073742040 = 1073742040;
        public final static int KEY_CODE_94 = 94;
        public final static int KEY_CODE_LEFT = 1073741904;
        public final static int KEY_CODE_1073741978 = 1073741978;
        public final static int KEY_CODE_1073742041 = 1073742041;
        public final static int KEY_CODE_95 = 95;
        public final static int KEY_CODE_DOWN = 1073741905;
        public final static int KEY_CODE_1073741979 = 1073741979;
        public final static int KEY_CODE_1073742042 = 1073742042;
        public final static int KEY_CODE_96 = 96;
        public final static int KEY_CODE_UP = 1073741906;
        public final static int KEY_CODE_1073741980 = 1073741980;
        public final static int KEY_CODE_1073742043 = 1073742043;
        /**
         * KEY_CODE_A (97), KEY_CODE_D (100), KEY_CODE_S (115) and KEY_CODE_W (119) are small
         * values with no bit-30 part, unlike the arrows. They also differ from their scan codes;
         * for example, SCAN_CODE_A is 4 and SCAN_CODE_W is 26. Each letter button therefore sends
         * two unrelated numbers.
         */
        public final static int KEY_CODE_A = 97;
        public final static int KEY_CODE_1073741907 = 1073741907;
        public final static int KEY_CODE_1073741981 = 1073741981;
        public final static int KEY_CODE_1073742044 = 1073742044;
        public final static int KEY_CODE_98 = 98;
        public final static int KEY_CODE_1073741908 = 1073741908;
        public final static int KEY_CODE_1073741982 = 1073741982;
        public final static int KEY_CODE_1073742045 = 1073742045;
        public final static int KEY_CODE_99 = 99;
        public final static int KEY_CODE_1073741909 = 1073741909;
        public final static int KEY_CODE_1073741983 = 1073741983;
        public final static int KEY_CODE_1073742048 = 1073742048;
        public final static int KEY_CODE_D = 100;
        public final static int KEY_CODE_1073741910 = 1073741910;
        public final static int KEY_CODE_1073741984 = 1073741984;
        public final static int KEY_CODE_1073742049 = 1073742049;
        public final static int KEY_CODE_101 = 101;
        public final static int KEY_CODE_1073741911 = 1073741911;
        public final static int KEY_CODE_1073741985 = 1073741985;
        public final static int KEY_CODE_1073742050 = 1073742050;
        public final static int KEY_CODE_102 = 102;
        public final static int KEY_CODE_1073741912 = 1073741912;
        public final static int KEY_CODE_1073741986 = 1073741986;
        public final static int KEY_CODE_1073742051 = 1073742051;
        public final static int KEY_CODE_103 = 103;
        public final static int KEY_CODE_1073741913 = 1073741913;
        public final static int KEY_CODE_1073741987 = 1073741987;
        public final static int KEY_CODE_1073742052 = 1073742052;
        public final static int KEY_CODE_104 = 104;
        public final static int KEY_CODE_1073741914 = 1073741914;
        public final static int KEY_CODE_1073741988 = 1073741988;
        public final static int KEY_CODE_1073742053 = 1073742053;
        /**
         * KEY_CODE_1073741824 is FLAG_HIGH_BIT itself, which is withHighBit(0). It is the only
         * high entry with an offset below 57.
         */
        public final static int KEY_CODE_1073741824 = 1073741824;
        public final static int KEY_CODE_105 = 105;
        public final static int KEY_CODE_1073741915 = 1073741915;
        public final static int KEY_CODE_1073742000 = 1073742000;
        public final static int KEY_CODE_1073742054 = 1073742054;
        /**
         * KEY_CODE_8, KEY_CODE_9, KEY_CODE_13 and KEY_CODE_27 are the only small entries below 32.
         * SCAN_CODE_8, SCAN_CODE_9, SCAN_CODE_13 and SCAN_CODE_27 have the same numbers, so a bare
         * 13 fits either group.
         */
        public final static int KEY_CODE_13 = 13;
        public final static int KEY_CODE_106 = 106;
        public final static int KEY_CODE_1073741916 = 1073741916;
        public final static int KEY_CODE_1073742001 = 1073742001;
        public final static int KEY_CODE_1073742055 = 1073742055;
        public final static int KEY_CODE_27 = 27;
        public final static int KEY_CODE_107 = 107;
        public final static int KEY_CODE_1073741917 = 1073741917;
        public final static int KEY_CODE_1073742002 = 1073742002;
        public final static int KEY_CODE_1073742081 = 1073742081;
        public final static int KEY_CODE_8 = 8;
        public final static int KEY_CODE_108 = 108;
        public final static int KEY_CODE_1073741918 = 1073741918;
        public final static int KEY_CODE_1073742003 = 1073742003;
        public final static int KEY_CODE_1073742082 = 1073742082;
        public final static int KEY_CODE_9 = 9;
        public final static int KEY_CODE_109 = 109;
        public final static int KEY_CODE_1073741919 = 1073741919;
        public final static int KEY_CODE_1073742004 = 1073742004;
        public final static int KEY_CODE_1073742083 = 1073742083;
        public final static int KEY_CODE_32 = 32;
        public final static int KEY_CODE_110 = 110;
        public final static int KEY_CODE_1073741920 = 1073741920;
        public final static int KEY_CODE_1073742005 = 1073742005;
        public final static int KEY_CODE_1073742084 = 1073742084;
        public final static int KEY_CODE_33 = 33;
        public final static int KEY_CODE_111 = 111;
        public final static int KEY_CODE_1073741921 = 1073741921;
        public final static int KEY_CODE_1073742006 = 1073742006;
        public final static int KEY_CODE_1073742085 = 1073742085;
        public final static int KEY_CODE_34 = 34;
        public final static int KEY_CODE_112 = 112;
        public final static int KEY_CODE_1073741922 = 1073741922;
        public final static int KEY_CODE_1073742007 = 1073742007;
        public final static int KEY_CODE_1073742086 = 1073742086;
        public final static int KEY_CODE_35 = 35;
        public final static int KEY_CODE_113 = 113;
        public final static int KEY_CODE_1073741923 = 1073741923;
        public final static int KEY_CODE_1073742008 = 1073742008;
        public final static int KEY_CODE_1073742087 = 1073742087;
        /**
         * Source order briefly runs 35, 37, 36, 38. Nothing depends on declaration order, because
         * each constant is read by name.
         */
        public final static int KEY_CODE_37 = 37;
        public final static int KEY_CODE_114 = 114;
        public final static int KEY_CODE_1073741925 = 1073741925;
        public final static int KEY_CODE_1073742009 = 1073742009;
        public final static int KEY_CODE_1073742088 = 1073742088;
        public final static int KEY_CODE_36 = 36;
        public final static int KEY_CODE_S = 115;
        public final static int KEY_CODE_1073741926 = 1073741926;
        public final static int KEY_CODE_1073742010 = 1073742010;
        public final static int KEY_CODE_1073742089 = 1073742089;
        public final static int KEY_CODE_38 = 38;
        public final static int KEY_CODE_116 = 116;
        public final static int KEY_CODE_1073741927 = 1073741927;
        public final static int KEY_CODE_1073742011 = 1073742011;
        public final static int KEY_CODE_1073742090 = 1073742090;
        public final static int KEY_CODE_39 = 39;
        public final static int KEY_CODE_117 = 117;
        public final static int KEY_CODE_1073741928 = 1073741928;
        public final static int KEY_CODE_1073742012 = 1073742012;
        public final static int KEY_CODE_1073742091 = 1073742091;
        public final static int KEY_CODE_40 = 40;
        public final static int KEY_CODE_118 = 118;
        public final static int KEY_CODE_1073741929 = 1073741929;
        public final static int KEY_CODE_1073742013 = 1073742013;
        public final static int KEY_CODE_1073742092 = 1073742092;
        public final static int KEY_CODE_41 = 41;
        public final static int KEY_CODE_W = 119;
        public final static int KEY_CODE_1073741930 = 1073741930;
        public final static int KEY_CODE_1073742014 = 1073742014;
        public final static int KEY_CODE_1073742093 = 1073742093;
        public final static int KEY_CODE_42 = 42;
        public final static int KEY_CODE_120 = 120;
        public final static int KEY_CODE_1073741931 = 1073741931;
        public final static int KEY_CODE_1073742015 = 1073742015;
        public final static int KEY_CODE_1073742094 = 1073742094;
        public final static int KEY_CODE_43 = 43;
        public final static int KEY_CODE_121 = 121;
        public final static int KEY_CODE_1073741932 = 1073741932;
        public final static int KEY_CODE_1073742016 = 1073742016;
        public final static int KEY_CODE_1073742095 = 1073742095;
        public final static int KEY_CODE_44 = 44;
        public final static int KEY_CODE_122 = 122;
        public final static int KEY_CODE_1073741933 = 1073741933;
        public final static int KEY_CODE_1073742017 = 1073742017;
        public final static int KEY_CODE_1073742096 = 1073742096;
        public final static int KEY_CODE_45 = 45;
        /**
         * The lowest high offsets start here: 1073741881 is 0x40000000 + 57. The sequence
         * continues through offset 63, and offset 64 appears near the top of the class.
         */
        public final static int KEY_CODE_1073741881 = 1073741881;
        public final static int KEY_CODE_1073741934 = 1073741934;
        public final static int KEY_CODE_1073742018 = 1073742018;
        public final static int KEY_CODE_1073742097 = 1073742097;
        public final static int KEY_CODE_46 = 46;
        public final static int KEY_CODE_1073741882 = 1073741882;
        public final static int KEY_CODE_1073741935 = 1073741935;
        public final static int KEY_CODE_1073742019 = 1073742019;
        public final static int KEY_CODE_1073742098 = 1073742098;
        public final static int KEY_CODE_47 = 47;
        public final static int KEY_CODE_1073741883 = 1073741883;
        public final static int KEY_CODE_1073741936 = 1073741936;
        public final static int KEY_CODE_1073742020 = 1073742020;
        public final static int KEY_CODE_1073742099 = 1073742099;
        public final static int KEY_CODE_48 = 48;
        public final static int KEY_CODE_1073741884 = 1073741884;
        public final static int KEY_CODE_1073741937 = 1073741937;
        public final static int KEY_CODE_1073742021 = 1073742021;
        public final static int KEY_CODE_1073742100 = 1073742100;
        public final static int KEY_CODE_49 = 49;
        public final static int KEY_CODE_1073741885 = 1073741885;
        public final static int KEY_CODE_1073741938 = 1073741938;
        public final static int KEY_CODE_1073742022 = 1073742022;
        public final static int KEY_CODE_1073742101 = 1073742101;
        public final static int KEY_CODE_50 = 50;
        public final static int KEY_CODE_1073741886 = 1073741886;
        public final static int KEY_CODE_1073741939 = 1073741939;
        public final static int KEY_CODE_1073742023 = 1073742023;
        public final static int KEY_CODE_1073742102 = 1073742102;
        public final static int KEY_CODE_51 = 51;
        public final static int KEY_CODE_1073741887 = 1073741887;
        public final static int KEY_CODE_1073741940 = 1073741940;
        public final static int KEY_CODE_1073742024 = 1073742024;
        /**
         * KEY_CODE_1073742103 has offset 279. The largest offset, 282, belongs to
         * KEY_CODE_1073742106 near the top, so the last entry is not the maximum.
         */
        public final static int KEY_CODE_1073742103 = 1073742103;
    }

    /**
     * The values 1, 2, 64, 128, 256, 512 and 1024 to 32768 are single bits. MOD_3, MOD_192 and
     * MOD_768 are each the OR of two neighbouring bits (1|2, 64|128 and 256|512), and MOD_0 has no
     * bits set. Bits 2 to 5 (4, 8, 16 and 32) have no constant. OR-ing every flag gives 0xFFC3,
     * which is 65475 and fits in 16 unsigned bits.
     */
    class ModifierFlags {
        /**
         * MOD_0 has the same value that DirectionPad passes as modifiers on every press and
         * release, where it is written as a literal 0.
         */
        public final static int MOD_0 = 0;
        public final static int MOD_1 = 1;
        public final static int MOD_2 = 2;
        /**
         * MOD_3 is MOD_1 | MOD_2, so (m & MOD_3) != 0 is true when either bit is set, while m ==
         * MOD_3 needs both. With m = 1, the first test is true and the second is false.
         */
        public final static int MOD_3 = 3;
        public final static int MOD_64 = 64;
        /**
         * MOD_192 is declared before MOD_128. Like MOD_3, it is a two-bit mask, 64 | 128, and 192
         * & 64 is 64.
         */
        public final static int MOD_192 = 192;
        public final static int MOD_128 = 128;
        public final static int MOD_256 = 256;
        /**
         * Flags from 256 up do not survive narrowing to byte: (byte) 256 is 0 and (byte) 768 is 0.
         * Meanwhile (byte) 128 is -128 and (byte) 192 is -64.
         */
        public final static int MOD_512 = 512;
        public final static int MOD_768 = 768;
        public final static int MOD_1024 = 1024;
        public final static int MOD_2048 = 2048;
        public final static int MOD_4096 = 4096;
        public final static int MOD_8192 = 8192;
        public final static int MOD_16384 = 16384;
        /**
         * MOD_32768 is bit 15, the top of the 16 bits these flags span; a signed short would read
         * it as -32768.
         */
        public final static int MOD_32768 = 32768;
    }

    /**
     * Entries cover 4 to 129, 133 to 164, 176 to 221, 224 to 231 and 257 to 284. The values 0 to
     * 3, 130 to 132, 165 to 175, 222 to 223 and 232 to 256 have no constant. Eight entries carry
     * names instead of numbers, and DirectionPad reads all of them. The declarations run row by
     * row across interleaved runs, so the list is not sorted.
     */
    class ScanCodes {
        public final static int SCAN_CODE_29 = 29;
        /**
         * SCAN_CODE_RIGHT, LEFT, DOWN and UP are the consecutive values 79, 80, 81 and 82, and the
         * KeyCodes arrows add 0x40000000 to each. SCAN_CODE_78 and SCAN_CODE_83 bracket them, so
         * no numbered constant shares an arrow's value.
         */
        public final static int SCAN_CODE_DOWN = 81;
        public final static int SCAN_CODE_136 = 136;
        public final static int SCAN_CODE_199 = 199;
        public final static int SCAN_CODE_278 = 278;
        public final static int SCAN_CODE_30 = 30;
        public final static int SCAN_CODE_UP = 82;
        public final static int SCAN_CODE_137 = 137;
        public final static int SCAN_CODE_200 = 200;
        public final static int SCAN_CODE_279 = 279;
        public final static int SCAN_CODE_31 = 31;
        public final static int SCAN_CODE_83 = 83;
        public final static int SCAN_CODE_138 = 138;
        public final static int SCAN_CODE_201 = 201;
        public final static int SCAN_CODE_280 = 280;
        public final static int SCAN_CODE_32 = 32;
        public final static int SCAN_CODE_84 = 84;
        public final static int SCAN_CODE_139 = 139;
        public final static int SCAN_CODE_202 = 202;
        public final static int SCAN_CODE_281 = 281;
        public final static int SCAN_CODE_33 = 33;
        public final static int SCAN_CODE_85 = 85;
        public final static int SCAN_CODE_140 = 140;
        public final static int SCAN_CODE_203 = 203;
        public final static int SCAN_CODE_282 = 282;
        public final static int SCAN_CODE_34 = 34;
        public final static int SCAN_CODE_86 = 86;
        public final static int SCAN_CODE_141 = 141;
        public final static int SCAN_CODE_204 = 204;
        public final static int SCAN_CODE_283 = 283;
        public final static int SCAN_CODE_35 = 35;
        public final static int SCAN_CODE_87 = 87;
        public final static int SCAN_CODE_142 = 142;
        public final static int SCAN_CODE_205 = 205;
        /**
         * SCAN_CODE_284 is the largest value in the class. The run from 257 to 284 ends here,
         * partway through the listing.
         */
        public final static int SCAN_CODE_284 = 284;
        public final static int SCAN_CODE_36 = 36;
        public final static int SCAN_CODE_88 = 88;
        public final static int SCAN_CODE_143 = 143;
        public final static int SCAN_CODE_206 = 206;
        public final static int SCAN_CODE_37 = 37;
        public final static int SCAN_CODE_89 = 89;
        public final static int SCAN_CODE_144 = 144;
        public final static int SCAN_CODE_207 = 207;
        public final static int SCAN_CODE_38 = 38;
        public final static int SCAN_CODE_90 = 90;
        public final static int SCAN_CODE_145 = 145;
        public final static int SCAN_CODE_208 = 208;
        public final static int SCAN_CODE_39 = 39;
        public final static int SCAN_CODE_91 = 91;
        public final static int SCAN_CODE_146 = 146;
        public final static int SCAN_CODE_209 = 209;
        public final static int SCAN_CODE_40 = 40;
        public final static int SCAN_CODE_92 = 92;
        public final static int SCAN_CODE_147 = 147;
        public final static int SCAN_CODE_210 = 210;
        public final static int SCAN_CODE_41 = 41;
        public final static int SCAN_CODE_93 = 93;
        public final static int SCAN_CODE_148 = 148;
        public final static int SCAN_CODE_211 = 211;
        public final static int SCAN_CODE_42 = 42;
        public final static int SCAN_CODE_94 = 94;
        public final static int SCAN_CODE_149 = 149;
        public final static int SCAN_CODE_212 = 212;
        public final static int SCAN_CODE_43 = 43;
        public final static int SCAN_CODE_95 = 95;
        public final static int SCAN_CODE_150 = 150;
        public final static int SCAN_CODE_213 = 213;
        public final static int SCAN_CODE_44 = 44;
        public final static int SCAN_CODE_96 = 96;
        public final static int SCAN_CODE_151 = 151;
        public final static int SCAN_CODE_214 = 214;
        public final static int SCAN_CODE_45 = 45;
        public final static int SCAN_CODE_97 = 97;
        public final static int SCAN_CODE_152 = 152;
        public final static int SCAN_CODE_215 = 215;
        public final static int SCAN_CODE_46 = 46;
        public final static int SCAN_CODE_98 = 98;
        public final static int SCAN_CODE_153 = 153;
        public final static int SCAN_CODE_216 = 216;
        public final static int SCAN_CODE_47 = 47;
        public final static int SCAN_CODE_99 = 99;
        public final static int SCAN_CODE_154 = 154;
        public final static int SCAN_CODE_217 = 217;
        public final static int SCAN_CODE_48 = 48;
        public final static int SCAN_CODE_100 = 100;
        public final static int SCAN_CODE_155 = 155;
        public final static int SCAN_CODE_218 = 218;
        public final static int SCAN_CODE_49 = 49;
        public final static int SCAN_CODE_101 = 101;
        public final static int SCAN_CODE_156 = 156;
        public final static int SCAN_CODE_219 = 219;
        public final static int SCAN_CODE_50 = 50;
        public final static int SCAN_CODE_102 = 102;
        public final static int SCAN_CODE_157 = 157;
        public final static int SCAN_CODE_220 = 220;
        public final static int SCAN_CODE_51 = 51;
        public final static int SCAN_CODE_103 = 103;
        public final static int SCAN_CODE_158 = 158;
        public final static int SCAN_CODE_221 = 221;
        public final static int SCAN_CODE_52 = 52;
        public final static int SCAN_CODE_104 = 104;
        public final static int SCAN_CODE_159 = 159;
        /**
         * 224 follows SCAN_CODE_221 because 222 and 223 have no constant, and the KeyCodes offsets
         * jump from 221 to 224 in the same way.
         */
        public final static int SCAN_CODE_224 = 224;
        public final static int SCAN_CODE_53 = 53;
        public final static int SCAN_CODE_105 = 105;
        public final static int SCAN_CODE_160 = 160;
        public final static int SCAN_CODE_225 = 225;
        public final static int SCAN_CODE_54 = 54;
        public final static int SCAN_CODE_106 = 106;
        public final static int SCAN_CODE_161 = 161;
        public final static int SCAN_CODE_226 = 226;
        public final static int SCAN_CODE_55 = 55;
        public final static int SCAN_CODE_107 = 107;
        public final static int SCAN_CODE_162 = 162;
        public final static int SCAN_CODE_227 = 227;
        /**
         * SCAN_CODE_A is 4, the smallest value in the class, and SCAN_CODE_D is 7. Their KeyCodes
         * counterparts are 97 and 100, so the letter scan codes and key codes share no numbers.
         */
        public final static int SCAN_CODE_A = 4;
        public final static int SCAN_CODE_56 = 56;
        public final static int SCAN_CODE_108 = 108;
        public final static int SCAN_CODE_163 = 163;
        public final static int SCAN_CODE_228 = 228;
        public final static int SCAN_CODE_5 = 5;
        public final static int SCAN_CODE_57 = 57;
        public final static int SCAN_CODE_109 = 109;
        public final static int SCAN_CODE_164 = 164;
        public final static int SCAN_CODE_229 = 229;
        public final static int SCAN_CODE_6 = 6;
        public final static int SCAN_CODE_58 = 58;
        public final static int SCAN_CODE_110 = 110;
        /**
         * 176 follows 164 in this run because 165 to 175 have no constant.
         */
        public final static int SCAN_CODE_176 = 176;
        public final static int SCAN_CODE_230 = 230;
        public final static int SCAN_CODE_D = 7;
        public final static int SCAN_CODE_59 = 59;
        public final static int SCAN_CODE_111 = 111;
        public final static int SCAN_CODE_177 = 177;
        public final static int SCAN_CODE_231 = 231;
        public final static int SCAN_CODE_8 = 8;
        public final static int SCAN_CODE_60 = 60;
        public final static int SCAN_CODE_112 = 112;
        public final static int SCAN_CODE_178 = 178;
        /**
         * 257 follows 231 because 232 to 256 have no constant. From here on the values exceed 255,
         * so narrowing to byte wraps them: (byte) 260 is 4, the same value as SCAN_CODE_A.
         */
        public final static int SCAN_CODE_257 = 257;
        public final static int SCAN_CODE_9 = 9;
        public final static int SCAN_CODE_61 = 61;
        public final static int SCAN_CODE_113 = 113;
        public final static int SCAN_CODE_179 = 179;
        public final static int SCAN_CODE_258 = 258;
        public final static int SCAN_CODE_10 = 10;
        public final static int SCAN_CODE_62 = 62;
        public final static int SCAN_CODE_114 = 114;
        public final static int SCAN_CODE_180 = 180;
        public final static int SCAN_CODE_259 = 259;
        public final static int SCAN_CODE_11 = 11;
        public final static int SCAN_CODE_63 = 63;
        public final static int SCAN_CODE_115 = 115;
        public final static int SCAN_CODE_181 = 181;
        public final static int SCAN_CODE_260 = 260;
        public final static int SCAN_CODE_12 = 12;
        public final static int SCAN_CODE_64 = 64;
        public final static int SCAN_CODE_116 = 116;
        public final static int SCAN_CODE_182 = 182;
        public final static int SCAN_CODE_261 = 261;
        public final static int SCAN_CODE_13 = 13;
        public final static int SCAN_CODE_65 = 65;
        public final static int SCAN_CODE_117 = 117;
        public final static int SCAN_CODE_183 = 183;
        public final static int SCAN_CODE_262 = 262;
        public final static int SCAN_CODE_14 = 14;
        public final static int SCAN_CODE_66 = 66;
        public final static int SCAN_CODE_118 = 118;
        public final static int SCAN_CODE_184 = 184;
        public final static int SCAN_CODE_263 = 263;
        public final static int SCAN_CODE_15 = 15;
        public final static int SCAN_CODE_67 = 67;
        public final static int SCAN_CODE_119 = 119;
        public final static int SCAN_CODE_185 = 185;
        public final static int SCAN_CODE_264 = 264;
        public final static int SCAN_CODE_16 = 16;
        public final static int SCAN_CODE_68 = 68;
        public final static int SCAN_CODE_120 = 120;
        public final static int SCAN_CODE_186 = 186;
        public final static int SCAN_CODE_265 = 265;
        public final static int SCAN_CODE_17 = 17;
        public final static int SCAN_CODE_69 = 69;
        public final static int SCAN_CODE_121 = 121;
        public final static int SCAN_CODE_187 = 187;
        public final static int SCAN_CODE_266 = 266;
        public final static int SCAN_CODE_18 = 18;
        public final static int SCAN_CODE_70 = 70;
        public final static int SCAN_CODE_122 = 122;
        public final static int SCAN_CODE_188 = 188;
        public final static int SCAN_CODE_267 = 267;
        public final static int SCAN_CODE_19 = 19;
        public final static int SCAN_CODE_71 = 71;
        public final static int SCAN_CODE_123 = 123;
        public final static int SCAN_CODE_189 = 189;
        public final static int SCAN_CODE_268 = 268;
        public final static int SCAN_CODE_20 = 20;
        public final static int SCAN_CODE_72 = 72;
        public final static int SCAN_CODE_124 = 124;
        public final static int SCAN_CODE_190 = 190;
        public final static int SCAN_CODE_269 = 269;
        public final static int SCAN_CODE_21 = 21;
        public final static int SCAN_CODE_73 = 73;
        public final static int SCAN_CODE_125 = 125;
        public final static int SCAN_CODE_191 = 191;
        public final static int SCAN_CODE_270 = 270;
        /**
         * SCAN_CODE_S is 22 and SCAN_CODE_W is 26. In numeric order the four letter codes run A 4,
         * D 7, S 22, W 26, while DirectionPad lists them A, D, W, S.
         */
        public final static int SCAN_CODE_S = 22;
        public final static int SCAN_CODE_74 = 74;
        public final static int SCAN_CODE_126 = 126;
        public final static int SCAN_CODE_192 = 192;
        public final static int SCAN_CODE_271 = 271;
        public final static int SCAN_CODE_23 = 23;
        public final static int SCAN_CODE_75 = 75;
        public final static int SCAN_CODE_127 = 127;
        public final static int SCAN_CODE_193 = 193;
        public final static int SCAN_CODE_272 = 272;
        public final static int SCAN_CODE_24 = 24;
        public final static int SCAN_CODE_76 = 76;
        public final static int SCAN_CODE_128 = 128;
        public final static int SCAN_CODE_194 = 194;
        public final static int SCAN_CODE_273 = 273;
        public final static int SCAN_CODE_25 = 25;
        public final static int SCAN_CODE_77 = 77;
        public final static int SCAN_CODE_129 = 129;
        public final static int SCAN_CODE_195 = 195;
        public final static int SCAN_CODE_274 = 274;
        public final static int SCAN_CODE_W = 26;
        public final static int SCAN_CODE_78 = 78;
        /**
         * 133 follows 129 because 130 to 132 have no constant.
         */
        public final static int SCAN_CODE_133 = 133;
        public final static int SCAN_CODE_196 = 196;
        public final static int SCAN_CODE_275 = 275;
        public final static int SCAN_CODE_27 = 27;
        public final static int SCAN_CODE_RIGHT = 79;
        public final static int SCAN_CODE_134 = 134;
        public final static int SCAN_CODE_197 = 197;
        public final static int SCAN_CODE_276 = 276;
        public final static int SCAN_CODE_28 = 28;
        public final static int SCAN_CODE_LEFT = 80;
        public final static int SCAN_CODE_135 = 135;
        public final static int SCAN_CODE_198 = 198;
        /**
         * Narrowed to a signed byte, scan codes from 128 to 255 turn negative, as (byte) 200 is
         * -56. Those from 256 up wrap to small positive values: (byte) 277 is 21, the same value
         * as SCAN_CODE_21.
         */
        public final static int SCAN_CODE_277 = 277;
    }
}
