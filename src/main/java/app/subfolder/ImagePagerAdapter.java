/*
 * Shows a list of file paths as swipeable pages, one ZoomageView per path. The pager asks getCount
 * for the page total. It calls instantiateItem to inflate and fill a page as that page nears the
 * screen, and destroyItem to drop it. The inflated root view itself is the key object that
 * isViewFromObject compares. Text and PDF paths get a fixed icon and open in an external viewer on
 * tap, and any other path is decoded as an image.
 */
package app.subfolder;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;

import com.docs.idcamscanner.R;
import com.jsibbold.zoomage.ZoomageView;

import java.io.File;
import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
    public Context context;
    public LayoutInflater inflater;
    /**
     * The caller's list is kept by reference, not copied, and is read by index on each
     * instantiateItem and each tap, so its order is the page order.
     */
    public ArrayList<String> paths;

    public ImagePagerAdapter( Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object is the inflated root returned by instantiateItem, so this cast needs that
        // root to be a LinearLayout; any other root type throws ClassCastException here.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.pagerview_item, container,
                false);

        try {
            final ZoomageView imgDisplay = itemView.findViewById(R.id.myZoomageView);

            // Takes the text from the last dot on, dot included, so "/scan/page.pdf" gives ".pdf".
            // A path with no dot gives index -1, substring throws, and the outer catch logs it.
            // The matches below are case sensitive, so ".PDF" falls through to image decoding.
            String extension = paths.get(position).substring(paths.get(position).lastIndexOf("."));

            if (extension.equals(".txt")) {
                imgDisplay.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_txt_sub));
            } else if (extension.equals(".pdf")) {
                imgDisplay.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pdf_sub));
            } else {
                // BitmapFactory.decodeFile returns null when the file cannot be decoded, and that
                // leaves the view blank.
                imgDisplay.setImageBitmap(BitmapFactory.decodeFile(paths.get(position)));
            }

            // Only the two document types get a tap handler; image pages keep ZoomageView's own
            // touch handling for zoom and pan.
            if (extension.equals(".txt") || extension.equals(".pdf")) {
                imgDisplay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (extension.equals(".txt")) {
                            try {
                                File newFile = new File(paths.get(position));
                                // The authority must match a FileProvider the app declares, and
                                // getUriForFile throws IllegalArgumentException for a file outside
                                // that provider's configured paths; the catch below logs that.
                                Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", newFile);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.parse(String.valueOf(contentUri)), "text/plain");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                // The read grant lets the receiving viewer open the content URI
                                // without file access of its own.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (extension.equals(".pdf")) {
                            try {
                                File newFile = new File(paths.get(position));
                                Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", newFile);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(contentUri, "application/pdf");
                                // setFlags overwrites every flag set before it, so it comes first
                                // here and the two addFlags calls that follow keep all three
                                // flags.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                context.startActivity(intent);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

            // A PagerAdapter must attach the page itself in instantiateItem; the pager does not
            // add the returned view.
            container.addView(itemView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added, with the same LinearLayout requirement as
        // isViewFromObject.
        container.removeView((LinearLayout) object);
    }
}
