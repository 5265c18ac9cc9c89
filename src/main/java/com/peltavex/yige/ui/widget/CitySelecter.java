/*
 * Three side-by-side NumberPickers for choosing a province, city and county from the city.txt
 * asset. A static CityProvider parses that file once into ordered name arrays, and the pickers
 * hold indices into those arrays. Changing a picker rebuilds the lists below it, resets them to
 * index 0, and then forwards the event to an optional outside listener. getSelectedCity joins the
 * chosen names with spaces and leaves out the "--" placeholder.
 */
package com.peltavex.yige.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.peltavex.yige.utils.StreamUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CitySelecter extends LinearLayout {

    /**
     * Placeholder for the empty first province and for cities without counties. getShowText drops
     * it from the joined result.
     */
    public final static String UNSELECTED = "--";
    public NumberPicker provincePicker;
    public NumberPicker cityPicker;
    public NumberPicker countyPicker;
    /**
     * These are indices into the current province, city and county arrays. Each is reset to 0
     * whenever a level above it changes.
     */
    int currentProvince = 0;
    int currentCity = 0;
    int currentCounty = 0;

    /**
     * Outside listener. It is called after the internal indices are updated, so getSelectedCity is
     * already current inside it.
     */
    NumberPicker.OnValueChangeListener valueChangeListener;

    public CitySelecter(Context context) {
        this(context, null);
    }

    public CitySelecter(Context context, AttributeSet attrs) {
        super(context, attrs);
        // provider is static, so city.txt is read only by the first instance. All later instances
        // share it; it keeps no view or context.
        if (provider == null) {
            provider = new CityProvider(getContext());
        }
        setWeightSum(3);
        setOrientation(LinearLayout.HORIZONTAL);

        provincePicker = new NumberPicker(getContext());
        cityPicker = new NumberPicker(getContext());
        countyPicker = new NumberPicker(getContext());

        initPicker(provincePicker);
        initPicker(cityPicker);
        initPicker(countyPicker);

        resetProvince();
    }

    public void initPicker(NumberPicker picker) {
        // Width 1 with weight 1 under weightSum 3 gives each picker a third of the row.
        LinearLayout.LayoutParams lp = new LayoutParams(1, LayoutParams.MATCH_PARENT);
        lp.weight = 1.0f;
        // onValueChangeListener is set by a field initializer, which Java runs after super() and
        // before this constructor body, so it is non-null here.
        picker.setOnValueChangedListener(onValueChangeListener);
        addView(picker, lp);
    }

    public void resetProvince() {
        currentProvince = 0;
        // Resets the whole chain: the province goes to index 0, then its cities load, then the
        // first city's counties.
        initPicker(provincePicker, provider.getProvince());
        resetCity(currentProvince);
    }

    public void resetCity(int provinceIndex) {
        currentCity = 0;
        initPicker(cityPicker, provider.getCity(provinceIndex));
        resetCounty(provinceIndex, 0);
    }

    public void resetCounty(int provinceIndex, int cityIndex) {
        currentCounty = 0;
        initPicker(countyPicker, provider.getCounty(provinceIndex, cityIndex));
    }

    NumberPicker.OnValueChangeListener onValueChangeListener = new NumberPicker.OnValueChangeListener() {

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // Same-value events are ignored. For example, moving the province from 0 to 3 first
            // loads province 3's cities, and resetCity also loads the counties of that province's
            // first city; only then is the index stored.
            if (oldVal != newVal) {
                if (picker == provincePicker) {
                    resetCity(newVal);
                    currentProvince = newVal;
                } else if (picker == cityPicker) {
                    // currentProvince is already up to date here, so the counties come from the
                    // selected province.
                    resetCounty(currentProvince, newVal);
                    currentCity = newVal;
                } else if (picker == countyPicker) {
                    currentCounty = newVal;
                }
                if (valueChangeListener != null) {
                    valueChangeListener.onValueChange(picker, oldVal, newVal);
                }
            }
        }
    };

    public void setOnValueChangeListener(NumberPicker.OnValueChangeListener onValueChangeListener) {
        this.valueChangeListener = onValueChangeListener;
    }

    public String getSelectedCity() {
        // Names are looked up again from the provider using the three stored indices.
        String province = provider.getProvince()[currentProvince];
        String city = provider.getCity(currentProvince)[currentCity];
        String county = provider.getCounty(currentProvince, currentCity)[currentCounty];

        String result = "";

        province = getShowText(province);
        city = getShowText(city);
        county = getShowText(county);

        // Empty or placeholder parts are skipped. A city with no county gives "P C" instead of "P
        // C --", and the placeholder province gives "".
        if (province != null) {
            result += province;
        }
        if (city != null) {
            result += (" " + city);
        }
        if (county != null) {
            result += (" " + county);
        }
        return result;
    }

    private String getShowText(String place) {
        if (TextUtils.isEmpty(place) || TextUtils.equals(UNSELECTED, place)) {
            return null;
        }
        return place;
    }

    public void initPicker(NumberPicker picker, String[] notNullStringArray) {
        // The range drops to 0..0 before the array is swapped, so the picker never applies an old,
        // wider range to a shorter new array; it is then widened to the new length. Because
        // setValue(0) is called from code, it does not fire the change listener.
        picker.setMaxValue(0);
        picker.setMinValue(0);
        picker.setDisplayedValues(notNullStringArray);
        picker.setMaxValue(notNullStringArray.length - 1);
        picker.setMinValue(0);
        picker.setValue(0);
        // Blocks focus to the picker's inner text field, so a tap does not start keyboard editing.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    static CityProvider provider;

    /**
     * Parses lines of the form "province city [county]". The private maps collect the names in
     * first-seen order without duplicates, and rebuildData copies them into the public arrays that
     * the pickers read.
     */
    public static class CityProvider {
        public String provinces[];
        /**
         * Province name to its city names.
         */
        private Map<String, List<String>> _provinceMap = new LinkedHashMap<String, List<String>>();
        /**
         * "province city" key to that city's county names.
         */
        private Map<String, List<String>> _cityMap = new LinkedHashMap<String, List<String>>();
        public Map<String, String[]> provinceMap = new LinkedHashMap<String, String[]>();
        public Map<String, String[]> cityMap = new LinkedHashMap<String, String[]>();

        public CityProvider(Context context) {
            String[] cityInfo = null;
            try {
                InputStream in = context.getAssets().open("city.txt");
                cityInfo = StreamUtil.streamToStringArray(in);
                StreamUtil.closeSafely(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The placeholders are seeded first, so provinces[0] is "--", with one "--" city that
            // has one "--" county.
            addtoMap(_provinceMap, UNSELECTED, UNSELECTED);
            addtoMap(_cityMap, UNSELECTED + " " + UNSELECTED, UNSELECTED);

            for (String line : cityInfo) {
                if (!TextUtils.isEmpty(line)) {
                    line = line.trim();
                    // The split happens on each single space, so two spaces in a row produce an
                    // empty field.
                    String[] fields = line.split(" ");
                    // Lines with fewer than two fields are skipped. With exactly two fields, or
                    // more than three, the city's county is "--".
                    if (fields.length >= 2) {
                        addtoMap(_provinceMap, fields[0], fields[1]);
                        // Cities are keyed by province and name, so a city name under two
                        // provinces keeps a county list for each.
                        addtoMap(_cityMap, fields[0] + " " + fields[1], fields.length == 3 ? fields[2] : UNSELECTED);
                    }
                }
            }
            rebuildData();
        }

        private void addtoMap(Map<String, List<String>> map, String key, String value) {
            List<String> list = map.get(key);
            if (list == null) {
                list = new ArrayList<String>();
                map.put(key, list);
            }
            // Keeps first-seen order and drops duplicates. The key is still created when value is
            // null.
            if (value != null && !list.contains(value)) {
                list.add(value);
            }
        }

        private void rebuildData() {
            // LinkedHashMap keeps insertion order, so picker order matches file order.
            provinces = _provinceMap.keySet().toArray(new String[0]);

            for (String key : _provinceMap.keySet()) {
                String[] value = _provinceMap.get(key).toArray(new String[0]);
                provinceMap.put(key, value);
            }
            for (String key : _cityMap.keySet()) {
                String[] value = _cityMap.get(key).toArray(new String[0]);
                cityMap.put(key, value);
            }
        }

        public String[] getProvince() {
            return provinces;
        }

        public String[] getCity(int province) {
            // province is a position in provinces, which is the index the province picker holds.
            return provinceMap.get(provinces[province]);
        }

        /**
         * Looks up the county list by province and city name together.
         */
        public String[] getCounty(int province, int city) {
            // Rebuilds the same "province city" key the constructor used for _cityMap.
            String cityKey = provinces[province] + " " + provinceMap.get(provinces[province])[city];
            return cityMap.get(cityKey);
        }
    }
}
