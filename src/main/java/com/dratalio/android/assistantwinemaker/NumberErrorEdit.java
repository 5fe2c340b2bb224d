/*
 * A compound numeric input. It inflates the numbererroredit layout into itself, then finds an
 * EditText for the value and a TextView for the error message. XML attributes set the texts,
 * colours, sizes, number format and optional min/max bounds. On every text change, checkMinMax
 * classifies the value against the bounds, stores the result in errorID, shows or hides the error
 * text and calls the listener's onShowError. The text watcher then calls onValueChanged with the
 * new error code. A NaN bound means that side is not checked.
 */
package com.dratalio.android.assistantwinemaker;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.text.DecimalFormat;

public class NumberErrorEdit extends ConstraintLayout {

    private static final String TAG = "NumberErrorEdit___";

    private final Context context; // Контекст доступа

    private EditText editNumber;
    private TextView errorText;

    // значения минимального и максимального мат. заведомо ошибочных значений
    // изначально устанавливаем их, как nan, для мягкой проверки значений
    // если мы их не заполняем, то и не проверяем !
    private double valueMin = Double.NaN;
    private double valueMax = Double.NaN;

    /**
     * DecimalFormat pattern used by setValue(double). "#.###" keeps at most three fraction digits,
     * so 1.23456 becomes "1.235" and 2.5 stays "2.5". The decimal separator depends on the locale,
     * which is why getValue turns a comma back into a point.
     */
    private String valueFormat = "#.###";

    /**
     * Result of the last setError; isError, isValid and both listener callbacks read it.
     */
    private int errorID = ERROR_NO;
    public static final int ERROR_NO = 0;       // Ошибок нет
    public static final int ERROR_MIN = -1;     // значение ниже минимального валидного
    public static final int ERROR_MAX = 1;      // значение выше максимального валидного

    /**
     * When false, checkMinMax always reports ERROR_NO. Changing this flag does not re-check the
     * current value on its own.
     */
    private boolean enableShowError =  true;    // Флаг включения / отключения проверок ошибок

    /**
     * Stays null until setListener is called; the setError call made during construction therefore
     * reaches no listener.
     */
    private OnSomethingChangeListener listener = null;  // Обработчик вызова событий
    /**
     * onShowError fires on every setError call. onValueChanged fires only from a text edit, after
     * the check, so it receives the updated error code.
     */
    public interface OnSomethingChangeListener {
        void onValueChanged(NumberErrorEdit view, String val, int error);
        void onShowError(NumberErrorEdit view, String val, int error);
    }

    public NumberErrorEdit(Context context) {
        super(context);
        this.context = context;
        initializeViews(context, null);
    }

    public NumberErrorEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initializeViews(context, attrs);
    }

    public NumberErrorEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initializeViews(context, attrs);
    }

    /**
     * Inflating with this as the root attaches the layout's children directly to this
     * ConstraintLayout, so findViewById on the next lines can find them.
     */
    private void initializeViews(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.numbererroredit, this);

        editNumber = findViewById(R.id.value_en);
        errorText = findViewById(R.id.error_tv);

        // attrs is null when the view is created in code, and then the field defaults declared
        // above stay in place.
        if (attrs!=null) {
            //Get styleable parameters
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NumberErrorEdit);

            // ПОлучаем параметры
            String error_s = typedArray.getString(R.styleable.NumberErrorEdit_errorText);
            if (error_s!=null)          errorText.setText(error_s);

            int _eTextColor = typedArray.getColor(R.styleable.NumberErrorEdit_errorTextColor, 0xFFFF4444);
            errorText.setTextColor(_eTextColor);

            // These are the fallback sizes in pixels when the attribute is missing. They are
            // applied with COMPLEX_UNIT_PX so they are not scaled a second time.
            int _eTextSize = typedArray.getDimensionPixelSize(R.styleable.NumberErrorEdit_errorTextSize, 12);
            errorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, _eTextSize);

            // Формат вывода значений чисел
            valueFormat = typedArray.getString(R.styleable.NumberErrorEdit_valueFormat);
            // getString returns null when the attribute is absent, so the default pattern is
            // restored.
            if (valueFormat == null) valueFormat = "#.###";

            String value_s = typedArray.getString(R.styleable.NumberErrorEdit_valueText);
            if (value_s!=null)          editNumber.setText(value_s);

            int _editTextColor = typedArray.getColor(R.styleable.NumberErrorEdit_valueTextColor, 0xFF000000);
            editNumber.setTextColor(_editTextColor);

            int _editTextSize = typedArray.getDimensionPixelSize(R.styleable.NumberErrorEdit_valueTextSize, 16);
            editNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, _editTextSize);

            // A missing attribute yields NaN, which leaves that bound unchecked. Values are read
            // as float and then widened to double.
            valueMin = typedArray.getFloat(R.styleable.NumberErrorEdit_valueMin, Float.NaN );
            valueMax = typedArray.getFloat(R.styleable.NumberErrorEdit_valueMax, Float.NaN );

            //Don't forget this
            typedArray.recycle();
        }

        // The watcher is added only after the XML value was set above, so the initial text neither
        // runs the check nor notifies anyone.
        editNumber.addTextChangedListener(editorTextWatcher);

        setError(ERROR_NO);

    }

    public double getValueMin() {
        return valueMin;
    }

    /**
     * The new bound is checked against the current text right away, so the error display updates
     * without an edit.
     */
    public void setValueMin(double valueMin) {
        this.valueMin = valueMin;
        checkMinMax();
    }

    public double getValueMax() {
        return valueMax;
    }

    public void setValueMax(double valueMax) {
        this.valueMax = valueMax;
        checkMinMax();
    }

    /**
     * Expects an array of at least two elements, min at index 0 and max at index 1; a shorter
     * array throws.
     */
    public void setMinMax(double[] mm){
        valueMin = mm[0];
        valueMax = mm[1];
        checkMinMax();
    }

    /**
     * Empty or non-numeric text yields NaN instead of an exception. A decimal comma, as setValue
     * writes it in some locales, reads as a point.
     */
    public double getValue() {
        try {
            return Double.valueOf(editNumber.getText().toString().replace(',', '.'));
        } catch (Exception e){
            return Double.NaN;
        }
    }

    /**
     * An empty or blank pattern falls back to String.valueOf, so 2.0 is written as "2.0".
     */
    public void setValue(double d) {
        valueFormat = valueFormat.trim();

        String out;

        if (valueFormat.isEmpty())
            out = String.valueOf(d);
        else
            out = new DecimalFormat(valueFormat).format(d);

        setValue(out);
    }

    /**
     * setText fires the text watcher, which already runs checkMinMax and onValueChanged. The call
     * below then runs the check a second time, so onShowError fires twice.
     */
    public void setValue(String s) {
        editNumber.setText(s);
        checkMinMax();
    }

    /**
     * This and the overrides below forward only to the inner EditText; the container's own enabled
     * and focus state is left unchanged.
     */
    @Override
    public void setEnabled(boolean enabled) {
        editNumber.setEnabled(enabled);
    }

    @Override
    public boolean hasFocus() {
        return editNumber.hasFocus();
    }

    @Override
    public void setFocusableInTouchMode(boolean focusableInTouchMode) {
        editNumber.setFocusableInTouchMode(focusableInTouchMode);
    }

    @Override
    public void setFocusable(boolean focusable) {
        editNumber.setFocusable(focusable);
    }

    public void setEnableShowError(boolean enableShowError) {
        this.enableShowError = enableShowError;
    }

    public void setErrorText(String s) {
        errorText.setText(s);
    }

    /**
     * Codes other than the three constants leave the visibility unchanged, but they are still
     * stored and reported.
     */
    private void setError(int eID){
        errorID = eID;
        switch (eID){
            case ERROR_NO:
                errorText.setVisibility(INVISIBLE);
                break;
            case ERROR_MIN:
                errorText.setVisibility(VISIBLE);
                break;
            case ERROR_MAX:
                errorText.setVisibility(VISIBLE);
                break;
        }

        if (listener!=null) listener.onShowError(this, editNumber.getText().toString(), errorID);

    }

    /**
     * With both bounds set to 0 and 100, empty text gives NaN and yields ERROR_MIN. With only a
     * maximum set, non-numeric text yields ERROR_MAX. If neither bound is set, or checking is
     * disabled, the result is always ERROR_NO.
     */
    private void checkMinMax(){
        if (!enableShowError) {
            setError(ERROR_NO);
            return;
        }

        if (Double.isNaN(valueMin) && Double.isNaN(valueMax)) {
            // если граничные значения не заданы, то ошибок не генерируем
            setError(ERROR_NO);
            return;
        }

        if (Double.isNaN(getValue())){
            // если даже значение не эмпорзеть, так сразу НЕ ВАЛИДНО и нужно ругаться
            // C NaN это не прокатит, явно проверяем на число
            if (!Double.isNaN(valueMin)) {
                setError(ERROR_MIN);
                return;
            } else if (!Double.isNaN(valueMax)) {
                setError(ERROR_MAX);
                return;
            }
        }

        // проверяем на валидацию, а она ли ?
        if(!Double.isNaN(valueMin)) {
            // Any comparison with NaN is false. With min 10 and max NaN, the value 15 passes both
            // tests and gets ERROR_NO.
            if (getValue() < valueMin) {
                setError(ERROR_MIN);
            } else if (getValue() > valueMax) {
                setError(ERROR_MAX);
            } else {
                setError(ERROR_NO);
            }
        } else if (getValue() > valueMax) {
            // задан только максимум
            setError(ERROR_MAX);
        } else {
            setError(ERROR_NO);
        }
    }

    // слушатель создающиеся события изминения чисел
    private TextWatcher editorTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        // The check runs before the listener call, so onValueChanged receives the error code for
        // the new text.
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            checkMinMax();

            if (listener!=null) listener.onValueChanged(NumberErrorEdit.this, editNumber.getText().toString(), errorID);
        }
        public void afterTextChanged(Editable s) {}
    };

    public boolean isError() {
        return errorID != ERROR_NO;
    }

    public boolean isValid() {
        return errorID == ERROR_NO;
    }

    @Override
    public String toString() {
        return String.format("Value:%.5f Min:%.5f Max:%.5f Valid:%b ErrID:%d",
                getValue(),getValueMin(), getValueMax(), isValid(),errorID );
    }

    /**
     * Replaces any earlier listener; passing null stops all callbacks.
     */
    public void setListener(OnSomethingChangeListener listener) {
        this.listener = listener;
    }
}
