/*
 * Tests MosaicLayout with three MosaicView tiles built from attribute sets, as layout XML would
 * build them. The grid is two columns by five rows: one tile spans both columns of row 0, and two
 * single tiles share row 1. After layout and two seconds of animation, the test checks that each
 * tile fills its cell and that the tiles end fully opaque with rotation X at 0. It also checks
 * that the text uses the OpenSans-Light asset typeface and that setItemText updates the text view.
 */
package com.quaberix.baselibrary.ui.mosaic_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaberix.baselibrary.R;
import com.quaberix.baselibrary.TestSupport;
import com.quaberix.baselibrary.utils.binding.TypefaceAssetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MosaicLayoutTest {
    /**
     * JUnit creates a new test instance per test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** The attributes a layout XML would give a MosaicView tile and its cell. */
    private MosaicView addTile(MosaicLayout mosaic, String text, int column, int row, int columnSpan, int color) {
        // Tile attributes: the item text and the file image drawable.
        AttributeSet tileAttrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.itemText, text)
                .addAttribute(R.attr.itemSrc, "@drawable/ic_library_file_img").build();
        // Cell attributes fill both dimensions and give the column, row and span as strings, as
        // XML attributes arrive.
        AttributeSet cellAttrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_width, "match_parent").addAttribute(android.R.attr.layout_height, "match_parent")
                .addAttribute(R.attr.column, "" + column).addAttribute(R.attr.row, "" + row)
                .addAttribute(R.attr.columnSpan, "" + columnSpan).build();
        MosaicView tile = new MosaicView(activity, tileAttrs);
        tile.setBackgroundColor(color);
        // generateLayoutParams turns the cell attributes into the mosaic's own layout params.
        mosaic.addView(tile, mosaic.generateLayoutParams(cellAttrs));
        return tile;
    }

    @Test
    public void tilesFillTheirCells_showTextInAssetFont_andFlipIn() throws Exception {
        MosaicLayout mosaic = new MosaicLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.columnCount, "2").addAttribute(R.attr.rowCount, "5").build());
        MosaicView wide = addTile(mosaic, "Menüler", 0, 0, 2, 0xFFFFE0B2);
        MosaicView left = addTile(mosaic, "Mesajlar", 0, 1, 1, 0xFFB3E5FC);
        MosaicView right = addTile(mosaic, "Profil", 1, 1, 1, 0xFFC8E6C9);
        activity.setContentView(mosaic, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Before the animation runs, the tile is still fully transparent.
        assertEquals(0f, right.getAlpha(), 0f);
        // Advances the looper clock two seconds so the entry animation completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Cell sizes use integer division: a 480 by 800 mosaic gives cells of 240 by 160, so the
        // wide tile is 480 by 160, the left tile's top is 160 and the right tile's left is 240.
        int cellWidth = mosaic.getWidth() / 2, cellHeight = mosaic.getHeight() / 5;
        assertEquals(mosaic.getWidth(), wide.getWidth());
        assertEquals(cellHeight, wide.getHeight());
        assertEquals(cellHeight, left.getTop());
        assertEquals(cellWidth, right.getLeft());
        assertEquals(1f, right.getAlpha(), 0f);
        assertEquals(0f, right.getRotationX(), 0f);

        TextView text = wide.findViewById(R.id.contentText);
        assertEquals("Menüler", text.getText().toString());
        // assertSame requires load to return the very Typeface object the tile already set, not an
        // equal copy.
        assertSame(TypefaceAssetProvider.getInstance().load(activity, "OpenSans-Light.ttf"), text.getTypeface());
        // setItemText rewrites the same contentText view that was read above.
        wide.setItemText("Günün menüsü");
        assertEquals("Günün menüsü", text.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        // Saves screens/mosaic_layout.png after idling, so the new text is drawn.
        TestSupport.savePng(activity, "mosaic_layout");
    }
}
