/*
 * Declares the binding for the public_data_list layout: eleven final view references, set once
 * through the protected constructor, plus two static inflate methods that build the layout and
 * return it cast to this type. PublicDataListBindingImpl, later in this document, finds each view
 * by id and passes it here in constructor order.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import com.welritia.courtpiece.R;

public abstract class PublicDataListBinding extends ViewDataBinding {

    public final TextView betAmountText;

    public final TextView joinMainTableText;

    public final TextView modeText;

    public final TextView tableNameText;

    public final ConstraintLayout clMainLayout;

    public final TextView extraText;

    public final TextView txtBetAmount;

    public final ConstraintLayout txtHeadingsLayout;

    public final TextView txtJoin;

    public final TextView txtMode;

    public final TextView txtTableName;

    /**
     * Views are assigned by position, so this parameter order must match the argument order in
     * PublicDataListBindingImpl's private constructor; for example the first TextView becomes
     * betAmountText and the eighth view argument, a ConstraintLayout, becomes txtHeadingsLayout.
     */
    protected PublicDataListBinding(Object bindingComponent, View root, int localFieldCount, TextView BetAmount, TextView JoinMainTable, TextView Mode, TextView TableName, ConstraintLayout clMain, TextView extra, TextView txtBetAmount, ConstraintLayout txtHeadings, TextView txtJoin, TextView txtMode, TextView txtTableName) {
        super(bindingComponent, root, localFieldCount);
        this.betAmountText = BetAmount;
        this.joinMainTableText = JoinMainTable;
        this.modeText = Mode;
        this.tableNameText = TableName;
        this.clMainLayout = clMain;
        this.extraText = extra;
        this.txtBetAmount = txtBetAmount;
        this.txtHeadingsLayout = txtHeadings;
        this.txtJoin = txtJoin;
        this.txtMode = txtMode;
        this.txtTableName = txtTableName;
    }

    public static PublicDataListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Same as the four-argument overload, using the component from DataBindingUtil.getDefaultComponent().
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static PublicDataListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // The cast assumes inflateInternal returns a binding of this type for
        // R.layout.public_data_list; root and attachToRoot are passed through unchanged.
        return ((PublicDataListBinding) ViewDataBinding.inflateInternal(inflater, R.layout.public_data_list, root, attachToRoot, component));
    }

}
