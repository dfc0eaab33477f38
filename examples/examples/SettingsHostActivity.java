// Example, not part of the app: a host for app.truco.score.DrawerSettingsFragment, which needs an
// activity with a drawer (ui.HostActivity). Its privacy section shows only where GDPR applies.
package examples;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bratafen.asadoytruco.R;

import app.truco.score.DrawerSettingsFragment;
import ui.HostActivity;

/**
 * Implements both HostActivity and its DrawerHelper, so getDrawerHelper can hand back the activity
 * itself.
 */
public class SettingsHostActivity extends AppCompatActivity implements HostActivity, HostActivity.DrawerHelper {
    public DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawer = new DrawerLayout(this);
        FrameLayout content = new FrameLayout(this);
        // The id must be R.id.contenedor because the fragment transaction below places the
        // settings screen into it.
        content.setId(R.id.contenedor);
        drawer.addView(content);
        // The START gravity marks this empty frame as the drawer panel; the child added first,
        // without a gravity, is the main content.
        drawer.addView(new FrameLayout(this), new DrawerLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        setContentView(drawer);
        // Only on a fresh start: after recreation the fragment manager restores the settings
        // fragment itself, and a new one would replace the restored one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.contenedor, new DrawerSettingsFragment()).commit();
        }
    }

    @Override
    public DrawerHelper getDrawerHelper() {
        return this;
    }

    /** DrawerSettingsFragment locks the drawer closed while it is resumed and unlocks it when it pauses. */
    @Override
    public void setDrawerEnabled(boolean enabled) {
        drawer.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }
}
