/*
 * Concrete binding for the table layout that resolves 38 view slots and binds no data. The public
 * constructor has ViewDataBinding.mapBindings fill an array from the root view using
 * viewIdToIndex. The private constructor casts each slot to the type the parent expects, stores
 * the root ConstraintLayout from slot 0, and calls invalidateAll. Because executeBindings only
 * clears dirtyFlags, a bind pass changes no view; it just makes hasPendingBindings return false.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.welritia.courtpiece.R;

public class TableLayoutBindingImpl extends TableLayoutBinding {

    /**
     * Ids are numbered from 1 because slot 0 holds the root layout; recylerMain at 37 is the
     * highest slot, which is why mapBindings is asked for 38 slots below.
     */
    private static final SparseIntArray viewIdToIndex;

    static {
        viewIdToIndex = new SparseIntArray();
        viewIdToIndex.put(R.id.btnClose, 1);
        viewIdToIndex.put(R.id.backgroundTitleSet, 2);
        viewIdToIndex.put(R.id.createTable, 3);
        viewIdToIndex.put(R.id.publicTable, 4);
        viewIdToIndex.put(R.id.mainBg, 5);
        viewIdToIndex.put(R.id.createTableData, 6);
        viewIdToIndex.put(R.id.deviderMain, 7);
        viewIdToIndex.put(R.id.txtMode, 8);
        viewIdToIndex.put(R.id.radioGroup, 9);
        viewIdToIndex.put(R.id.singleSir, 10);
        viewIdToIndex.put(R.id.DoubleSir, 11);
        viewIdToIndex.put(R.id.DoubleAceSir, 12);
        viewIdToIndex.put(R.id.HiddenRung, 13);
        viewIdToIndex.put(R.id.selectBitBg, 14);
        viewIdToIndex.put(R.id.loading_slider, 15);
        viewIdToIndex.put(R.id.chips_value, 16);
        viewIdToIndex.put(R.id.chips_value1, 17);
        viewIdToIndex.put(R.id.selelction, 18);
        viewIdToIndex.put(R.id.checkPublicorNot, 19);
        viewIdToIndex.put(R.id.Createtable, 20);
        viewIdToIndex.put(R.id.bottomLine, 21);
        viewIdToIndex.put(R.id.txtJoin, 22);
        viewIdToIndex.put(R.id.JoinTable, 23);
        viewIdToIndex.put(R.id.publicSelect, 24);
        viewIdToIndex.put(R.id.publicSingleSelect, 25);
        viewIdToIndex.put(R.id.checkPublicSingle, 26);
        viewIdToIndex.put(R.id.txtSingleSir, 27);
        viewIdToIndex.put(R.id.publicDoubleSelect, 28);
        viewIdToIndex.put(R.id.checkPublicDouble, 29);
        viewIdToIndex.put(R.id.txtDoubleSir, 30);
        viewIdToIndex.put(R.id.publicDoubleAceSelect, 31);
        viewIdToIndex.put(R.id.checkPublicDoubleAce, 32);
        viewIdToIndex.put(R.id.txtDoubleAceSir, 33);
        viewIdToIndex.put(R.id.publicHiddenSelect, 34);
        viewIdToIndex.put(R.id.checkPublicHideen, 35);
        viewIdToIndex.put(R.id.txtHideenSir, 36);
        viewIdToIndex.put(R.id.recylerMain, 37);
    }

    private final ConstraintLayout rootLayout;

    /**
     * Starts with every bit set, so hasPendingBindings() reports pending work until executeBindings() clears it.
     */
    private long dirtyFlags = -1L;

    public TableLayoutBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent,
                root, 38, null, viewIdToIndex));
    }

    @Override
    protected void executeBindings() {
        // Takes the same lock as invalidateAll and hasPendingBindings, so reads and writes of
        // dirtyFlags from different threads are not interleaved.
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true while any bit of dirtyFlags is set: -1 before the constructor reaches
        // invalidateAll, 1 after it, and false only once executeBindings has stored 0.
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound.
        return false;
    }

    /**
     * Replaces the flags with 1 rather than setting individual bits, which is enough here because
     * no variables are tracked; requestRebind then schedules the pass that calls executeBindings.
     */
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    private TableLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each slot matches the parent's parameter at the same position; for example bindings[20]
        // (id Createtable) becomes createTableText and bindings[3] (id createTable) becomes
        // createTableText2.
        super(bindingComponent, root, 0, (TextView) bindings[20], (RadioButton) bindings[12], (RadioButton) bindings[11], (RadioButton) bindings[13], (TextView) bindings[23], (ImageView) bindings[2], (ImageView) bindings[21], (ImageView) bindings[1], (ImageView) bindings[29], (ImageView) bindings[32], (ImageView) bindings[35], (ImageView) bindings[26], (ImageView) bindings[19], (FrameLayout) bindings[16], (TextView) bindings[17], (TextView) bindings[3], (ConstraintLayout) bindings[6], (ImageView) bindings[7], (SeekBar) bindings[15], (ImageView) bindings[5], (ImageView) bindings[31], (ImageView) bindings[28], (ImageView) bindings[34], (ConstraintLayout) bindings[24], (ImageView) bindings[25], (TextView) bindings[4], (RadioGroup) bindings[9], (RecyclerView) bindings[37], (ImageView) bindings[14], (ConstraintLayout) bindings[18], (RadioButton) bindings[10], (TextView) bindings[33], (TextView) bindings[30], (TextView) bindings[36], (TextView) bindings[22], (TextView) bindings[8], (TextView) bindings[27]);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Runs last, so every view field is already set before the first rebind is requested.
        invalidateAll();
    }

}
