package mark.via;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    @Test
    public void starts() {
        Shell shell = Robolectric.buildActivity(Shell.class).setup().get();
        assertNotNull(shell);
    }
}
