/*
 * Starts the app through Start.main and checks the startup state: MyApp holds a consentManager,
 * the TabLayout has three tabs titled truco, asado and vaquita in that order, and the score tab's
 * target label is already in the view tree.
 */
package com.bratafen.asadoytruco;

import static org.junit.Assert.*;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherStartsTheMainScreenWithThreeTabs() throws Exception {
        ActivityMain main = Start.main();
        assertNotNull(((MyApp) main.getApplication()).consentManager);
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(main.getString(R.string.tab_truco), tabs.getTabAt(0).getText());
        assertEquals(main.getString(R.string.tab_asado), tabs.getTabAt(1).getText());
        assertEquals(main.getString(R.string.tab_vaquita), tabs.getTabAt(2).getText());
        assertNotNull(main.findViewById(R.id.label_juego_objetivo));
    }
}
