package kr.ac.ralrator.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

    @Test
    public void libraryInformation() {
        Main main = login("20241234", "pass1234");
        ViewFlipper notices = main.findViewById(R.id.viewflipper);
        System.out.println("notices " + notices.getChildCount());
        GridView grid = main.findViewById(R.id.bestIcon);
        System.out.println("grid " + grid.getAdapter().getCount());
        System.out.println("dialog " + dialogTitle(lastDialog()));
        System.out.println("seat " + ((TextView) main.findViewById(R.id.txtseatinfo)).getText());
    }
}
