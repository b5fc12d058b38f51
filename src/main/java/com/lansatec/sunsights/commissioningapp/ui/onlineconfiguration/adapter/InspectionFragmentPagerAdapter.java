/*
 * Supplies the eight site-inspection form pages to a pager host. getItem maps a page position onto
 * the LoadFragment constant with the same ordinal and builds a new fragment for that page, while
 * getCount reports the fixed page total. The enum's declaration order is therefore the page order.
 * The count has to match the number of constants, because values()[position] throws for a position
 * at or past the enum size.
 */
package com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.siteinspection.FragmentEarthingProtection;
import com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.siteinspection.FragmentElectricalWiringAndACDB;
import com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.siteinspection.FragmentGatewaySpecification;
import com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.siteinspection.FragmentInverterSpecification;
import com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.siteinspection.FragmentLightningProtection;
import com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.siteinspection.FragmentMountingStructureSpecification;
import com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.siteinspection.FragmentPVModule;
import com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.siteinspection.FragmentSystemComponents;

public class InspectionFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * Page count that getCount returns. It equals the eight LoadFragment constants, so raising it
     * without adding a constant makes getItem index past the enum array.
     */
    private static int TOTAL_ITEMS = 8;
    public InspectionFragmentPagerAdapter(FragmentManager fm) {
        // Uses the single-argument FragmentPagerAdapter constructor. The given manager keeps the
        // fragments that getItem creates and reuses them instead of asking for them again.
        super(fm);
    }

    /**
     * Ordinal order is page order: position 0 is system components and position 7 is gateway
     * specification.
     */
    public enum LoadFragment {
        FRAGMENT_SYSTEM_COMPONENTS,
        FRAGMENT_PV_MODULE_SPECIFICATION,
        FRAGMENT_INVERTER_SPECIFICATION,
        FRAGMENT_MOUNTING_STRUCTURE_SPECIFICATIONS,
        FRAGMENT_DETAILS_OF_EARTHING_PROTECTION,
        FRAGMENT_DETAILS_OF_LIGHTING_PROTECTION,
        FRAGMENT_ELECTRICAL_WIRING_AND_ACDB,
        FRAGMENT_GATEWAY_SPECIFICATION
    }

    @Override
    public Fragment getItem(int position) {
        // values() returns the constants in declaration order, so position 3 resolves to
        // FRAGMENT_MOUNTING_STRUCTURE_SPECIFICATIONS. A negative or too-large position throws
        // ArrayIndexOutOfBoundsException here, before the switch is reached.
        LoadFragment screen = LoadFragment.values()[position];
        switch (screen) {
            case FRAGMENT_SYSTEM_COMPONENTS:
                return FragmentSystemComponents.newInstance();
            case FRAGMENT_PV_MODULE_SPECIFICATION:
                return FragmentPVModule.newInstance();
            case FRAGMENT_INVERTER_SPECIFICATION:
                return FragmentInverterSpecification.newInstance();
            case FRAGMENT_MOUNTING_STRUCTURE_SPECIFICATIONS:
                return FragmentMountingStructureSpecification.newInstance();
            case FRAGMENT_DETAILS_OF_EARTHING_PROTECTION:
                return FragmentEarthingProtection.newInstance();
            case FRAGMENT_DETAILS_OF_LIGHTING_PROTECTION:
                return FragmentLightningProtection.newInstance();
            case FRAGMENT_ELECTRICAL_WIRING_AND_ACDB:
                return FragmentElectricalWiringAndACDB.newInstance();
            case FRAGMENT_GATEWAY_SPECIFICATION:
                return FragmentGatewaySpecification.newInstance();
            // Every constant has a case above, so this branch is reached only if a constant is
            // added without one.
            default:
                return null;
        }

    }

    @Override
    public int getCount() {
        return TOTAL_ITEMS;
    }
}
