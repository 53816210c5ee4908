/*
 * Builds fixed demo data for the photo browser: four sample albums or four sample photos, each a
 * Photo that points at a bundled drawable through an android.resource URI. Album entries take
 * their title from the sample string resource plus a number and carry a count of 4. Photo entries
 * use file names as titles and come in one of four rotations chosen by order. Every call builds a
 * new list, stores it in the shared static field and returns it, so a list a caller got earlier is
 * not changed by later calls.
 */
package com.alremex.tvphoto.helper;

import com.alremex.tvphoto.R;

import java.util.ArrayList;
import java.util.List;

import static com.alremex.tvphoto.TVPhotoApplication.getContext;

public final class Sample {
    /**
     * Titles for the individual sample photos; index n pairs with imageUrl n and with the id
     * ending in n.
     */
    private static final String fileName1 = "demo1_lena_brook.jpg";
    private static final String fileName2 = "demo2_tom_fields.jpg";
    private static final String fileName3 = "demo3_ivo_stone.jpg";
    private static final String fileName4 = "demo4_mara_vale.jpg";

    /**
     * Evaluated once when the class is first loaded, so getContext() must already return a context
     * at that point.
     */
    private static final String packageName = getContext().getPackageName();
    private static final String imageUrl1 = "android.resource://" + packageName + "/" + R.drawable.demo1_wlodzimierz_jaworski;
    private static final String imageUrl2 = "android.resource://" + packageName + "/" + R.drawable.demo2_alexas_fotos;
    private static final String imageUrl3 = "android.resource://" + packageName + "/" + R.drawable.demo3_marek_piwnicki;
    private static final String imageUrl4 = "android.resource://" + packageName + "/" + R.drawable.demo4_robin_mathlener;
    /**
     * Holds only the most recently built list; each setup call replaces it.
     */
    private static List<Photo> list;
    private static long count;


    /**
     * setupAlbums has already assigned list, so this assignment stores the same new list again and
     * returns it.
     */
    public static List<Photo> getSampleAlbums() {
        return list = setupAlbums();
    }


    public static List<Photo> getSamplePhotos(int order) {
        return list = setupPhotos(order);
    }

    /**
     * Albums use the same four images as covers and the same ids as the photos, so album n and
     * photo n share an id.
     */
    public static List<Photo> setupAlbums() {

        list = new ArrayList<>();

        String[] titles = new String[]{
                getContext().getString(R.string.sample) + " 1",
                getContext().getString(R.string.sample) + " 2",
                getContext().getString(R.string.sample) + " 3",
                getContext().getString(R.string.sample) + " 4"
        };

        String[] imageUrls = new String[]{
                imageUrl1,
                imageUrl2,
                imageUrl3,
                imageUrl4
        };

        int[] ids = new int[]{
                932388141,
                932388142,
                932388143,
                932388144,
        };

        Boolean locked = false;
        Boolean favorited = false;

        // The bound of 4 matches the length of each array above, so adding a sample means growing
        // all three arrays and this bound.
        for (int i = 0; i < 4; i++) {
            list.add(buildAlbumInfo(titles[i], imageUrls[i], 4, ids[i], locked, favorited));
        }

        return list;
    }

    /**
     * order selects a rotation: order k starts at sample k and wraps around, so order 3 yields
     * samples 3, 4, 1, 2. Any order outside 1 to 4 matches no branch and returns an empty list.
     */
    public static List<Photo> setupPhotos(int order) {

        list = new ArrayList<>();

        Boolean locked = false;
        Boolean favorited = false;

        if (order == 1) {
            String[] titles = new String[]{
                    fileName1,
                    fileName2,
                    fileName3,
                    fileName4
            };

            String[] imageUrls = new String[]{
                    imageUrl1,
                    imageUrl2,
                    imageUrl3,
                    imageUrl4
            };

            // Each id stays paired with its own title and image in every rotation, so a sample
            // keeps the same id whichever order produced it.
            int[] ids = new int[]{
                    932388141,
                    932388142,
                    932388143,
                    932388144,
            };

            for (int i = 0; i < 4; i++) {
                list.add(buildPhotoInfo(titles[i], imageUrls[i], ids[i], locked, favorited));
            }
        }

        if (order == 2) {
            String[] titles = new String[]{
                    fileName2,
                    fileName3,
                    fileName4,
                    fileName1,
            };

            String[] imageUrls = new String[]{
                    imageUrl2,
                    imageUrl3,
                    imageUrl4,
                    imageUrl1
            };

            int[] ids = new int[]{
                    932388142,
                    932388143,
                    932388144,
                    932388141,
            };

            for (int i = 0; i < 4; i++) {
                list.add(buildPhotoInfo(titles[i], imageUrls[i], ids[i], locked, favorited));
            }
        }

        if (order == 3) {
            String[] titles = new String[]{
                    fileName3,
                    fileName4,
                    fileName1,
                    fileName2,
            };

            String[] imageUrls = new String[]{
                    imageUrl3,
                    imageUrl4,
                    imageUrl1,
                    imageUrl2
            };

            int[] ids = new int[]{
                    932388143,
                    932388144,
                    932388141,
                    932388142,
            };

            for (int i = 0; i < 4; i++) {
                list.add(buildPhotoInfo(titles[i], imageUrls[i], ids[i], locked, favorited));
            }
        }

        if (order == 4) {
            String[] titles = new String[]{
                    fileName4,
                    fileName1,
                    fileName2,
                    fileName3,
            };

            String[] imageUrls = new String[]{
                    imageUrl4,
                    imageUrl1,
                    imageUrl2,
                    imageUrl3
            };

            int[] ids = new int[]{
                    932388144,
                    932388141,
                    932388142,
                    932388143
            };

            for (int i = 0; i < 4; i++) {
                list.add(buildPhotoInfo(titles[i], imageUrls[i], ids[i], locked, favorited));
            }
        }


        return list;
    }


    /**
     * Unlike buildPhotoInfo, this also sets count, which the caller passes as 4 for every album.
     */
    private static Photo buildAlbumInfo(String title, String imageUrl, int count, int id, Boolean locked, Boolean favorited) {

        Photo photo = new Photo();
        photo.setId(id);
        photo.setTitle(title);
        photo.setCount(count);
        photo.setImageUrl(imageUrl);
        photo.setLocked(locked);
        photo.setFavorited(favorited);

        return photo;
    }

    /**
     * Sets the same fields as buildAlbumInfo except count, which it leaves untouched; the only
     * caller passes false for both locked and favorited.
     */
    private static Photo buildPhotoInfo(String title, String imageUrl, int id, Boolean locked, Boolean Favorited) {

        Photo photo = new Photo();
        photo.setId(id);
        photo.setTitle(title);
        photo.setImageUrl(imageUrl);
        photo.setLocked(locked);
        photo.setFavorited(Favorited);

        return photo;
    }
}
