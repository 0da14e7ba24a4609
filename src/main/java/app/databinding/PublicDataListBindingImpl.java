/*
 * Concrete binding for the public_data_list layout that only looks up views and tracks a dirty
 * flag, because it binds no variables or observable fields. The public constructor asks
 * ViewDataBinding.mapBindings to walk the root view and fill a 12-slot array using viewIdToIndex.
 * The private constructor then hands those slots to the parent as typed views and marks everything
 * dirty. executeBindings just clears the flag, so hasPendingBindings turns false after the first
 * bind pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import com.welritia.courtpiece.R;

public class PublicDataListBindingImpl extends PublicDataListBinding {

    /**
     * Maps each view id to its slot in the array built by mapBindings; slot 0 holds the root
     * layout, so ids start at 1, and the highest slot, 11, fits the array size of 12.
     */
    private static final SparseIntArray viewIdToIndex;

    static {
        viewIdToIndex = new SparseIntArray();
        viewIdToIndex.put(R.id.txtHeadings, 1);
        viewIdToIndex.put(R.id.txtTableName, 2);
        viewIdToIndex.put(R.id.txtBetAmount, 3);
        viewIdToIndex.put(R.id.txtMode, 4);
        viewIdToIndex.put(R.id.txtJoin, 5);
        viewIdToIndex.put(R.id.clMain, 6);
        viewIdToIndex.put(R.id.TableName, 7);
        viewIdToIndex.put(R.id.BetAmount, 8);
        viewIdToIndex.put(R.id.Mode, 9);
        viewIdToIndex.put(R.id.extra, 10);
        viewIdToIndex.put(R.id.JoinMainTable, 11);
    }

    private final ConstraintLayout rootLayout;

    /**
     * All bits are set at start, so hasPendingBindings() returns true until executeBindings() runs.
     */
    private long dirtyFlags = -1L;

    public PublicDataListBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent,
                root, 12, null, viewIdToIndex));
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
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

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    /**
     * Slots are chosen to match the parent's parameter order; for example bindings[8] holds the
     * view with id BetAmount and goes first, to betAmountText.
     */
    private PublicDataListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (TextView) bindings[8]
                , (TextView) bindings[11]
                , (TextView) bindings[9]
                , (TextView) bindings[7]
                , (ConstraintLayout) bindings[6]
                , (TextView) bindings[10]
                , (TextView) bindings[3]
                , (ConstraintLayout) bindings[1]
                , (TextView) bindings[5]
                , (TextView) bindings[4]
                , (TextView) bindings[2]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Sets dirtyFlags to 1 and schedules a rebind, so the pending pass runs executeBindings
        // and clears the flag.
        invalidateAll();
    }

}
