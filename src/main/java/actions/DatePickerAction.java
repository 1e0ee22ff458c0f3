package actions;

import datepicker.model.PickerInfo;

import org.json.JSONObject;

/**
 * Opens the date picker: "title", "minDate" and "maxDate" (epoch seconds), and "datePickerType"
 * ("single", "range" or "fixedRange"; single when absent).
 */
public class DatePickerAction extends Action {

    private final PickerInfo date;

    public DatePickerAction(JSONObject obj) {
        super(obj);
        String pickerType = obj.optString("datePickerType");
        PickerInfo.PickerType type = "range".equals(pickerType) ? PickerInfo.PickerType.RANGE
                : "fixedRange".equals(pickerType) ? PickerInfo.PickerType.FIXED_RANGE : PickerInfo.PickerType.SINGLE;
        date = new PickerInfo(obj.optString("title"), obj.optLong("minDate") * 1000L, obj.optLong("maxDate") * 1000L, type);
    }

    public PickerInfo getDate() {
        return date;
    }
}
