/*
 * Supplies fixed tables of Android attribute resource ids: two arrays are taken from the generated
 * R.styleable class and the others are written as decimal literals. There are no methods, and no
 * state beyond these public static final fields, which are set once when the class is initialized.
 * When such an array is passed to obtainStyledAttributes, the resulting TypedArray is read by each
 * id's position in the array. Inserting, removing or reordering an id therefore shifts every later
 * index a caller uses. Every non-empty literal array lists its ids in ascending numeric order,
 * which puts framework ids before app ids.
 */
package app.ui;

import com.welritia.courtpiece.R;

/**
 * Styleable attribute id arrays, numbered in declaration order. Ids starting with
 * 0x0101 are framework attributes, ids starting with 0x7f03 are app attributes.
 */
public final class StyleableIds {

    // The custom text views' attributes, declared in res/values/attrs.xml.
    public static final int[] MAGIC_BUTTON = R.styleable.MagicButton;
    /**
     * Like MAGIC_BUTTON, this holds the array object read from R.styleable during class
     * initialization, not a literal copy, so its length and order follow the generated
     * declaration.
     */
    public static final int[] COUNT_ANIMATION_TEXT_VIEW = R.styleable.CountAnimationTextView;
    
    /**
     * In decimal, the class comment's prefixes mean framework ids start at 16842752 (0x01010000)
     * and app ids at 2130903040 (0x7F030000); the first entry below, 2130903330, is 0x7F030122.
     * Its last four ids, 2130903435, 2130903437, 2130903441 and 2130903442, are also the last four
     * entries of attrIds51, at positions 71 to 74 there.
     */
    public static final int[] attrIds00 = new int[] {
        2130903330,
        2130903331,
        2130903435,
        2130903437,
        2130903441,
        2130903442};
    /**
     * A zero-length array, so a lookup built on it has no valid index. The {} form behaves the
     * same as the new int[0] form used elsewhere, yet each empty declaration creates its own array
     * object, so two empty fields are never the same reference.
     */
    public static final int[] attrIds01 = new int[] {};
    /**
     * Holds the single framework id 16842931, which is 0x010100B3; the same id opens attrIds32 and
     * attrIds53, so its result sits at index 0 in all three.
     */
    public static final int[] attrIds02 = new int[] {
        16842931};
    /**
     * Its one framework id, 16843071, also appears in attrIds19 at index 0 and in attrIds26 at
     * index 16.
     */
    public static final int[] attrIds03 = new int[] {
        16843071};
    public static final int[] attrIds04 = new int[0];
    public static final int[] attrIds05 = new int[] {
        2130903105,
        2130903106,
        2130903170,
        2130903314,
        2130903577,
        2130903636};
    public static final int[] attrIds06 = new int[] {
        2130903267,
        2130903332};
    /**
     * Three consecutive app ids, 2130903079 to 2130903081, so index i holds 2130903079 + i.
     */
    public static final int[] attrIds07 = new int[] {
        2130903079,
        2130903080,
        2130903081};
    public static final int[] attrIds08 = new int[] {};
    /**
     * Holds exactly the same six framework ids, in the same order, as attrIds78; they are separate
     * objects, so changing an element of one leaves the other unchanged.
     */
    public static final int[] attrIds09 = new int[] {
        16843036,
        16843156,
        16843157,
        16843158,
        16843532,
        16843533};
    /**
     * Its second id, 16843161, also opens attrIds11 and is the only entry of attrIds79, so the
     * same attribute is at index 1 here but index 0 there.
     */
    public static final int[] attrIds10 = new int[] {
        16842960,
        16843161};
    public static final int[] attrIds11 = new int[] {
        16843161,
        16843849,
        16843850,
        16843851};
    public static final int[] attrIds12 = new int[] {
        16843033,
        2130903562,
        2130903625,
        2130903626};
    public static final int[] attrIds13 = new int[] {
        16843074,
        2130903622,
        2130903623,
        2130903624};
    /**
     * Holds only framework ids, seven of them, with no app ids.
     */
    public static final int[] attrIds14 = new int[] {
        16842804,
        16843117,
        16843118,
        16843119,
        16843120,
        16843666,
        16843667};
    public static final int[] attrIds15 = new int[] {};
    public static final int[] attrIds16 = new int[] {};
    public static final int[] attrIds17 = new int[] {
        2130903086};
    public static final int[] attrIds18 = new int[] {
        2130903515,
        2130903544};
    /**
     * Thirteen ids: two framework ids at indexes 0 and 1, then app ids 2130903136 to 2130903141 at
     * indexes 2 to 7, and 2130903211 to 2130903215 at indexes 8 to 12.
     */
    public static final int[] attrIds19 = new int[] {
        16843071,
        16843072,
        2130903136,
        2130903137,
        2130903138,
        2130903139,
        2130903140,
        2130903141,
        2130903211,
        2130903212,
        2130903213,
        2130903214,
        2130903215};
    /**
     * Ten consecutive app ids, so index i holds 2130903143 + i; for example, index 9 holds
     * 2130903152.
     */
    public static final int[] attrIds20 = new int[] {
        2130903143,
        2130903144,
        2130903145,
        2130903146,
        2130903147,
        2130903148,
        2130903149,
        2130903150,
        2130903151,
        2130903152};
    public static final int[] attrIds21 = new int[] {
        2130903163,
        2130903164,
        2130903165,
        2130903166};
    public static final int[] attrIds22 = new int[] {
        2130903115,
        2130903119,
        2130903120,
        2130903543};
    public static final int[] attrIds23 = new int[] {
        16843173,
        16843551,
        2130903087};
    public static final int[] attrIds24 = new int[] {
        16843015,
        2130903128,
        2130903134,
        2130903135};
    public static final int[] attrIds25 = new int[] {};
    
    /**
     * The largest table, with 114 ids: 25 framework ids fill indexes 0 to 24 and 89 app ids fill
     * 25 to 113, so 2130903111 is at index 25. The app run skips values such as 2130903291,
     * 2130903398, 2130903408 and 2130903409, and the last three of those are in attrIds32.
     */
    public static final int[] attrIds26 = new int[] {
        16842948,
        16842965,
        16842966,
        16842967,
        16842968,
        16842969,
        16842972,
        16842996,
        16842997,
        16842998,
        16842999,
        16843000,
        16843001,
        16843002,
        16843039,
        16843040,
        16843071,
        16843072,
        16843699,
        16843700,
        16843701,
        16843702,
        16843840,
        16844091,
        16844092,
        2130903111,
        2130903112,
        2130903113,
        2130903153,
        2130903158,
        2130903159,
        2130903160,
        2130903161,
        2130903162,
        2130903197,
        2130903200,
        2130903201,
        2130903278,
        2130903279,
        2130903280,
        2130903281,
        2130903282,
        2130903283,
        2130903284,
        2130903285,
        2130903286,
        2130903287,
        2130903288,
        2130903289,
        2130903290,
        2130903292,
        2130903293,
        2130903294,
        2130903295,
        2130903296,
        2130903346,
        2130903352,
        2130903353,
        2130903354,
        2130903355,
        2130903356,
        2130903357,
        2130903358,
        2130903359,
        2130903360,
        2130903361,
        2130903362,
        2130903363,
        2130903364,
        2130903365,
        2130903366,
        2130903367,
        2130903368,
        2130903369,
        2130903370,
        2130903371,
        2130903372,
        2130903373,
        2130903374,
        2130903375,
        2130903376,
        2130903377,
        2130903378,
        2130903379,
        2130903380,
        2130903381,
        2130903382,
        2130903383,
        2130903384,
        2130903385,
        2130903386,
        2130903387,
        2130903388,
        2130903389,
        2130903390,
        2130903391,
        2130903392,
        2130903393,
        2130903394,
        2130903395,
        2130903396,
        2130903397,
        2130903399,
        2130903400,
        2130903401,
        2130903402,
        2130903403,
        2130903404,
        2130903405,
        2130903406,
        2130903407,
        2130903410,
        2130903411,
        2130903412};
    /**
     * Four consecutive app ids, 2130903520 through 2130903523.
     */
    public static final int[] attrIds27 = new int[] {
        2130903520,
        2130903521,
        2130903522,
        2130903523};
    public static final int[] attrIds28 = new int[] {
        2130903203,
        2130903502};
    public static final int[] attrIds29 = new int[] {};
    public static final int[] attrIds30 = new int[] {};
    public static final int[] attrIds31 = new int[] {
        2130903343,
        2130903566};
    /**
     * Framework id 16842931 sits at index 0, followed by six app ids, none of which occur in
     * attrIds26.
     */
    public static final int[] attrIds32 = new int[] {
        16842931,
        2130903349,
        2130903350,
        2130903351,
        2130903398,
        2130903408,
        2130903409};
    public static final int[] attrIds33 = new int[] {};
    public static final int[] attrIds34 = new int[] {};
    public static final int[] attrIds35 = new int[] {
        2130903274,
        2130903275,
        2130903276,
        2130903277,
        2130903337,
        2130903338,
        2130903530};
    /**
     * Seven consecutive app ids, so index i holds 2130903299 + i.
     */
    public static final int[] attrIds36 = new int[] {
        2130903299,
        2130903300,
        2130903301,
        2130903302,
        2130903303,
        2130903304,
        2130903305};
    public static final int[] attrIds37 = new int[] {};
    /**
     * attrIds39 holds this list without 16842960, so 16842961 is at index 2 here but at index 1
     * there.
     */
    public static final int[] attrIds38 = new int[] {
        16842755,
        16842960,
        16842961};
    public static final int[] attrIds39 = new int[] {
        16842755,
        16842961};
    public static final int[] attrIds40 = new int[] {};
    public static final int[] attrIds41 = new int[] {
        16843173,
        16844052};
    public static final int[] attrIds42 = new int[] {};
    public static final int[] attrIds43 = new int[] {};
    public static final int[] attrIds44 = new int[] {};    
    public static final int[] attrIds45 = new int[0];
    public static final int[] attrIds46 = new int[0];
    public static final int[] attrIds47 = new int[0];
    public static final int[] attrIds48 = new int[] {};
    public static final int[] attrIds49 = new int[] {};
    public static final int[] attrIds50 = new int[] {};
    /**
     * Holds 75 ids: the nine framework ids and first 62 app ids all occur in attrIds26, and the
     * final four match the end of attrIds00. It omits some attrIds26 ids, such as 16842998,
     * 2130903386 and 2130903411, so indexes differ between the two arrays; 2130903111 is at index
     * 25 in attrIds26 but at index 9 here.
     */
    public static final int[] attrIds51 = new int[] {
        16842948,
        16842996,
        16842997,
        16842999,
        16843000,
        16843001,
        16843002,
        16843701,
        16843702,
        2130903111,
        2130903112,
        2130903113,
        2130903153,
        2130903200,
        2130903201,
        2130903352,
        2130903353,
        2130903354,
        2130903355,
        2130903356,
        2130903357,
        2130903358,
        2130903359,
        2130903360,
        2130903361,
        2130903362,
        2130903363,
        2130903364,
        2130903365,
        2130903366,
        2130903367,
        2130903368,
        2130903369,
        2130903370,
        2130903371,
        2130903372,
        2130903373,
        2130903374,
        2130903375,
        2130903376,
        2130903377,
        2130903378,
        2130903379,
        2130903380,
        2130903381,
        2130903382,
        2130903383,
        2130903384,
        2130903385,
        2130903387,
        2130903388,
        2130903389,
        2130903390,
        2130903391,
        2130903392,
        2130903393,
        2130903394,
        2130903395,
        2130903396,
        2130903397,
        2130903399,
        2130903400,
        2130903401,
        2130903402,
        2130903403,
        2130903404,
        2130903405,
        2130903406,
        2130903407,
        2130903410,
        2130903412,
        2130903435,
        2130903437,
        2130903441,
        2130903442};
    
    public static final int[] attrIds52 = new int[] {};
    /**
     * Holds four framework ids and no app ids; 16842931 leads it, as in attrIds02 and attrIds32.
     */
    public static final int[] attrIds53 = new int[] {
        16842931,
        16842996,
        16842997,
        16843137};
    public static final int[] attrIds54 = new int[] {
        16843436,
        16843437};
    public static final int[] attrIds55 = new int[] {};
    public static final int[] attrIds56 = new int[] {};
    /**
     * Six framework ids; 16842960 also appears in attrIds10, attrIds38, attrIds77 and attrIds92,
     * at different positions in each.
     */
    public static final int[] attrIds57 = new int[] {
        16842766,
        16842960,
        16843156,
        16843230,
        16843231,
        16843232};
    public static final int[] attrIds58 = new int[] {};
    public static final int[] attrIds59 = new int[] {};
    public static final int[] attrIds60 = new int[] {
        2130903443,
        2130903444,
        2130903445,
        2130903446,
        2130903447,
        2130903448};
    public static final int[] attrIds61 = new int[] {};
    /**
     * Eight consecutive app ids, 2130903450 to 2130903457.
     */
    public static final int[] attrIds62 = new int[] {
        2130903450,
        2130903451,
        2130903452,
        2130903453,
        2130903454,
        2130903455,
        2130903456,
        2130903457};
    public static final int[] attrIds63 = new int[] {
        2130903475,
        2130903478};
    public static final int[] attrIds64 = new int[] {};
    /**
     * Of these six app ids, 2130903346 is also in attrIds26, and 2130903460 is also in attrIds72.
     */
    public static final int[] attrIds65 = new int[] {
        2130903092,
        2130903220,
        2130903346,
        2130903449,
        2130903460,
        2130903547};
    public static final int[] attrIds66 = new int[] {
        2130903232,
        2130903347};
    public static final int[] attrIds67 = new int[] {
        2130903584,
        2130903585,
        2130903586};
    public static final int[] attrIds68 = new int[] {
        2130903168,
        2130903583};
    public static final int[] attrIds69 = new int[] {};
    public static final int[] attrIds70 = new int[] {
        16843126,
        16843465,
        2130903485};
    public static final int[] attrIds71 = new int[] {
        2130903565};
    /**
     * 2130903386 here is also in attrIds26 but is one of the ids attrIds51 leaves out.
     */
    public static final int[] attrIds72 = new int[] {
        16842972,
        16843551,
        2130903386,
        2130903460,
        2130903664};
    public static final int[] attrIds73 = new int[] {
        2130903487,
        2130903490};
    public static final int[] attrIds74 = new int[] {};
    public static final int[] attrIds75 = new int[] {};
    /**
     * Four framework ids, then one app id at index 4.
     */
    public static final int[] attrIds76 = new int[] {
        16842930,
        16843126,
        16843131,
        16843362,
        2130903505};
    public static final int[] attrIds77 = new int[] {
        16842960,
        2130903202};
    
    /**
     * Element for element equal to attrIds09: Arrays.equals on the two gives true, while == gives
     * false.
     */
    public static final int[] attrIds78 = new int[] {
        16843036,
        16843156,
        16843157,
        16843158,
        16843532,
        16843533};
    public static final int[] attrIds79 = new int[] {
        16843161};
    public static final int[] attrIds80 = new int[] {
        2130903234};
    public static final int[] attrIds81 = new int[] {};
    public static final int[] attrIds82 = new int[] {
        2130903312};
    public static final int[] attrIds83 = new int[] {};
    public static final int[] attrIds84 = new int[] {};
    public static final int[] attrIds85 = new int[] {
        2130903157};
    public static final int[] attrIds86 = new int[] {};
    public static final int[] attrIds87 = new int[] {};
    public static final int[] attrIds88 = new int[] {};
    /**
     * Begins with 2130903202, which is also the app id at index 1 of attrIds77; the remaining four
     * are consecutive, 2130903525 to 2130903528.
     */
    public static final int[] attrIds89 = new int[] {
        2130903202,
        2130903525,
        2130903526,
        2130903527,
        2130903528};
    public static final int[] attrIds90 = new int[] {
        16842752,
        16842970,
        2130903488,
        2130903489,
        2130903617};
    public static final int[] attrIds91 = new int[] {
        16842964,
        2130903108,
        2130903109};
    public static final int[] attrIds92 = new int[] {
        16842960,
        16842994,
        16842995};
    public static final int[] attrIds93 = new int[] {};
    /**
     * attrIds94, attrIds95 and attrIds96 split the twelve consecutive ids 2130903184 to 2130903195
     * with no overlap. This array takes those ending 184, 186, 187, 191, 192 and 194, attrIds95
     * takes 185, 189, 190 and 195, and attrIds96 takes 188 and 193.
     */
    public static final int[] attrIds94 = new int[] {
        2130903184,
        2130903186,
        2130903187,
        2130903191,
        2130903192,
        2130903194};
    public static final int[] attrIds95 = new int[] {
        2130903185,
        2130903189,
        2130903190,
        2130903195};
    public static final int[] attrIds96 = new int[] {
        2130903188,
        2130903193};
    /**
     * Its single app id, 2130903197, is also at index 34 of attrIds26, right after the run of five
     * ids ending at 2130903162.
     */
    public static final int[] attrIds97 = new int[] {
        2130903197};
    
}
