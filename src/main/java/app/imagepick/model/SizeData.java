/*
 * Builds the ID-photo size tables in code: each call constructs new PhotoSize objects in new,
 * modifiable lists, so a caller that edits or reorders what it got does not affect the next
 * caller. All photo sizes and all page sizes but the last are in millimetres.
 */
package app.imagepick.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The size data of the ID-photo screens: photo sizes grouped by country (the order of the groups
 * is the index order IDPhoto_Activity expands and collapses) and the page sizes a sheet of photos
 * can be printed on.
 */
public class SizeData {

    /**
     * Short aliases keep each table row to one line; they carry the unit codes stored in every
     * PhotoSize.
     */
    private static final int MM = PhotoSize.TYPE_MILLIMETRES;
    private static final int PX = PhotoSize.TYPE_PIXELS;

    /**
     * A LinkedHashMap keeps insertion order, so iterating the keys yields "Common" first and
     * "Japan" last; this order is the group index order. The same size can appear under several
     * countries, each as its own object.
     */
    public static LinkedHashMap<String, List<PhotoSize>> photoSizesByCountry() {
        LinkedHashMap<String, List<PhotoSize>> groups = new LinkedHashMap<>();
        groups.put("Common", list(
                new PhotoSize("1 inch", 25, 35, MM),
                new PhotoSize("Small 1 inch", 22, 32, MM),
                new PhotoSize("Large 1 inch", 33, 48, MM),
                new PhotoSize("2 inch", 35, 49, MM),
                new PhotoSize("Small 2 inch", 35, 45, MM)));
        groups.put("United States", list(
                new PhotoSize("Passport", 51, 51, MM),
                new PhotoSize("Visa", 51, 51, MM),
                new PhotoSize("Green Card", 51, 51, MM)));
        groups.put("China", list(
                new PhotoSize("ID Card", 26, 32, MM),
                new PhotoSize("Passport", 33, 48, MM),
                new PhotoSize("Visa", 33, 48, MM)));
        groups.put("United Kingdom", list(
                new PhotoSize("Passport", 35, 45, MM),
                new PhotoSize("Visa", 35, 45, MM)));
        groups.put("Europe (Schengen)", list(
                new PhotoSize("Passport", 35, 45, MM),
                new PhotoSize("Visa", 35, 45, MM)));
        groups.put("India", list(
                new PhotoSize("Passport", 35, 45, MM),
                new PhotoSize("Visa", 51, 51, MM)));
        groups.put("Canada", list(
                new PhotoSize("Passport", 50, 70, MM)));
        groups.put("Japan", list(
                new PhotoSize("Passport", 35, 45, MM),
                new PhotoSize("Visa", 45, 45, MM)));
        return groups;
    }

    public static List<PhotoSize> pageSizes() {
        // The last entry is a pixel size, so its dimensions read "1200 x 1800 px" rather than
        // millimetres.
        return list(
                new PhotoSize("A4", 210, 297, MM),
                new PhotoSize("A5", 148, 210, MM),
                new PhotoSize("A6", 105, 148, MM),
                new PhotoSize("Letter", 216, 279, MM),
                new PhotoSize("4R (4 x 6 inch)", 102, 152, MM),
                new PhotoSize("5R (5 x 7 inch)", 127, 178, MM),
                new PhotoSize("3R (3.5 x 5 inch)", 89, 127, MM),
                new PhotoSize("1200 x 1800 px", 1200, 1800, PX));
    }

    /**
     * Arrays.asList alone would give a fixed-size list whose add and remove throw; copying into an
     * ArrayList lets callers change it.
     */
    private static List<PhotoSize> list(PhotoSize... sizes) {
        return new ArrayList<>(Arrays.asList(sizes));
    }
}
