package app.ads;

/** Attribute ids of a styleable and the indices into that array. */
public final class StyleableIds {

    public static final int[] styleableIds = new int[]{2130968613, 2130968614, 2130968615};

    /**
     * Each index must match its position in styleableIds, so reordering the array breaks lookups.
     */
    public static final int indexFirst = 0;
    public static final int indexSecond = 1;
    public static final int indexThird = 2;

}
