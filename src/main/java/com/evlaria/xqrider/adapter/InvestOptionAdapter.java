/*
 * Renders an InvestActivity's deposit options. One item flagged manualInput becomes a text field,
 * and every other item becomes a tappable option view. Selection lives in the host activity: a tap
 * calls selectOption, and refreshOptionSelectView then marks as selected only the view whose item
 * is the same object that getSelectOption returns. Edits in the manual field reach the host's
 * manualInputMoney through a text watcher. The host can write into the field with
 * setManualInputDisplayStr without that write being forwarded back. Focusing the field clears it
 * and opens the soft keyboard.
 */
package com.evlaria.xqrider.adapter;

import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.activity.InvestActivity;
import com.evlaria.xqrider.api.resp.DepositConfigResp;
import com.evlaria.xqrider.util.SystemUtil;

import java.util.HashMap;
import java.util.Map;

public class InvestOptionAdapter
        extends BaseQuickAdapter<DepositConfigResp.DepositSelector.DepositOptionItem, BaseViewHolder> {

    /**
     * Holds each non-manual option's view as last bound. An entry is filled in convert and
     * replaced when that item binds again, and refreshOptionSelectView walks these entries.
     */
    private Map<DepositConfigResp.DepositSelector.DepositOptionItem, View> mOptionSelectView = new HashMap<>();

    private InvestActivity mHostActivity;
    /**
     * The single manual field, set when the manualInput item binds. setManualInputDisplayStr and
     * the focus listener both rely on that bind having happened first.
     */
    private EditText mManualInput;
    private ViewGroup mManualInputWrapper;

    private ManualInputTextWatcher mTextWatcher;
    private ManualFocusChangeListener mManualFocusChangeListener;

    public InvestOptionAdapter(InvestActivity investActivity) {
        super(R.layout.item_invest);
        mHostActivity = investActivity;
    }

    public void refreshOptionSelectView() {
        for (Map.Entry<DepositConfigResp.DepositSelector.DepositOptionItem, View> entry : mOptionSelectView.entrySet()) {
            // The comparison is by identity, so the host must return the very item object this
            // adapter bound, not an equal copy.
            if (entry.getKey() == mHostActivity.getSelectOption()) {
                entry.getValue().setSelected(true);
            } else {
                entry.getValue().setSelected(false);
            }
        }
    }

    /**
     * The watcher is detached around setText, so text written by the host does not loop back into
     * manualInputMoney. Call this only after the manual item has been bound.
     */
    public void setManualInputDisplayStr(String showStr) {
        mManualInput.removeTextChangedListener(mTextWatcher);
        mManualInput.setText(showStr);
        mManualInput.addTextChangedListener(mTextWatcher);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder,
                           final DepositConfigResp.DepositSelector.DepositOptionItem depositOptionItem) {

        final View optionView = baseViewHolder.getView(R.id.option);

        // The manual item hides the option view, shows the input wrapper, and hands the EditText
        // to the host.
        if (depositOptionItem.manualInput) {
            optionView.setVisibility(View.GONE);
            mManualInputWrapper = baseViewHolder.getView(R.id.input_wrapper);
            mManualInputWrapper.setVisibility(View.VISIBLE);
            mManualInput = baseViewHolder.getView(R.id.manual_input);
            mHostActivity.setMaualInput(mManualInput);

            // Kept in a field so setManualInputDisplayStr can detach and reattach it; a rebind
            // detaches the one before.
            mManualInput.removeTextChangedListener(mTextWatcher);
            mTextWatcher = new ManualInputTextWatcher();
            mManualInput.addTextChangedListener(mTextWatcher);
            // A view holds one focus listener, so each bind simply replaces the previous one.
            mManualFocusChangeListener = new ManualFocusChangeListener();
            mManualInput.setOnFocusChangeListener(mManualFocusChangeListener);
        } else {
            optionView.setVisibility(View.VISIBLE);
            // The wrapper is hidden explicitly because a recycled row may previously have been the
            // manual one.
            baseViewHolder.setGone(R.id.input_wrapper, false);
            mOptionSelectView.put(depositOptionItem, optionView);
        }

        // The tip is hidden when it is null or empty.
        if (TextUtils.isEmpty(depositOptionItem.tip)) {
            baseViewHolder.setGone(R.id.tip, false);
        } else {
            baseViewHolder.setGone(R.id.tip, true);
            baseViewHolder.setText(R.id.tip, depositOptionItem.tip);
        }

        baseViewHolder.setText(R.id.money_hint, depositOptionItem.title);
        // Status 0 shows desc and surprise as plain text joined by a space. Any other status
        // colors desc grey and surprise orange. For example, desc "充100" with surprise "送10" gives
        // a grey "充100" followed by an orange "送10".
        baseViewHolder.setText(R.id.description, Html.fromHtml(
                depositOptionItem.status == 0
                        ? (depositOptionItem.desc + " " + depositOptionItem.surprise)
                        : ("<font color='#999999'>"
                        + depositOptionItem.desc
                        + "</font>"
                        + " "
                        + "<font color='#f38032'>"
                        + depositOptionItem.surprise
                        + "</font>")));

        // A disabled view delivers no clicks, so a status 0 option cannot be selected even though
        // the listener below is still attached.
        if (depositOptionItem.status == 0) {
            optionView.setEnabled(false);
        } else {
            optionView.setEnabled(true);
        }
        optionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHostActivity.selectOption(depositOptionItem);
            }
        });
    }

    class ManualFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                mManualInputWrapper.setSelected(true);
                // Clearing on focus wipes any amount the host put in. Because the watcher is
                // attached at that moment, the clear also sends "" to manualInputMoney.
                mManualInput.setText("");
                SystemUtil.showSoftInput(mHostActivity);
            } else {
                mManualInputWrapper.setSelected(false);
            }
        }
    }

    class ManualInputTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit, including a clear, forwards the whole current text, not just the changed
            // part.
            mHostActivity.manualInputMoney(s.toString());
        }
    }
}
