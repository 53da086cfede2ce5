/*
 * Checks PlayerProfile's setters against its props map, reading values back as Integer.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlayerProfileTest {
    private static int prop(PlayerProfile p, String key) {
        return ((Integer) p.props.get(key)).intValue();
    }

    @Test
    public void setGeneralSetsOnlyBit13ClampedToOneBit() {
        PlayerProfile p = new PlayerProfile();
        // 0x1001 has bits 12 and 0 set.
        p.props.put("gen", new Integer(0x1001));
        // 5 clamps to 1 and sets bit 13: 0x1001 | 0x2000 = 0x3001. Then -1 clamps to 0 and clears
        // only that bit.
        p.setGeneral(5);
        assertEquals(0x3001, prop(p, "gen"));
        p.setGeneral(-1);
        assertEquals(0x1001, prop(p, "gen"));
    }

    @Test
    public void setSfgStoresTheWholeValue() {
        PlayerProfile p = new PlayerProfile();
        // A new profile starts with sfg at 100000.
        assertEquals(100000, prop(p, "sfg"));
        p.setSfg(-7);
        assertEquals(-7, prop(p, "sfg"));
        // props equals the map stored under "props" in settings.
        assertEquals(p.props, p.settings.get("props"));
    }
}
