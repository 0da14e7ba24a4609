/*
 * Lists friends' tables in a RecyclerView. Each row shows a table's name, mode and formatted boot
 * value, and has a join button. A click plays the optional sound and animation, raises
 * GameSettings.isLocked, shows the shared loader, and sends a join by the table's id and code.
 * Rows are read from the list by position, so the caller owns the list and must notify the adapter
 * after changing it.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.recyclerview.widget.RecyclerView;

import com.utils.GameSettings;
import com.utils.PreferenceManager;

import java.util.ArrayList;

import app.bonus.core.FontProvider;
import app.bonus.core.LoaderView;
import app.bonus.core.SoundManager;
import app.databinding.PublicDataListBinding;
import app.events.ServerEvents;
import models.TableInfo;

/**
 * PlayWithFriends' list of friends' tables. Join sends the table's id and code (JTB); the 1018
 * reply is handled by PlayWithFriends, which also hides the loader.
 */
public class TableListAdapter extends RecyclerView.Adapter<TableListAdapter.TableHolder> {

    private final Activity activity;
    private final ArrayList<TableInfo> tables;
    private final LoaderView loadingDialog;
    private final SoundManager clickSound;
    private final Animation clickAnimation;
    /**
     * Built once in the constructor from the activity's assets; every bind reuses its typeface
     * instead of loading it per row.
     */
    private final FontProvider fontLoader;

    public TableListAdapter(Activity activity, ArrayList<TableInfo> tables, LoaderView loadingDialog, SoundManager clickSound, Animation clickAnimation) {
        this.activity = activity;
        this.tables = tables;
        this.loadingDialog = loadingDialog;
        this.clickSound = clickSound;
        this.clickAnimation = clickAnimation;
        this.fontLoader = new FontProvider(activity.getAssets());
    }

    @Override
    public TableHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; passing
        // true would attach it twice.
        return new TableHolder(PublicDataListBinding.inflate(LayoutInflater.from(activity), parent, false));
    }

    @Override
    public void onBindViewHolder(TableHolder holder, int position) {
        // Final so the click listener captures this position's table. A recycled holder gets a
        // fresh listener on each bind, replacing the one for its earlier table.
        final TableInfo table = tables.get(position);
        PublicDataListBinding row = holder.binding;
        row.tableNameText.setTypeface(fontLoader.typeface);
        row.modeText.setTypeface(fontLoader.typeface);
        row.betAmountText.setTypeface(fontLoader.typeface);
        row.joinMainTableText.setTypeface(fontLoader.typeface);
        row.tableNameText.setText(table.getTableName());
        row.modeText.setText(table.getModeName());
        row.betAmountText.setText(PreferenceManager.formatChipCount(table.getBootValue()));
        row.joinMainTableText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sound and animation were passed by the caller and may be null; the join still
                // goes out without them.
                if (clickSound != null) {
                    clickSound.playButtonClick();
                }
                if (clickAnimation != null) {
                    v.startAnimation(clickAnimation);
                }
                // As for a typed code, isLocked is raised before the join goes out.
                GameSettings.getInstance().isLocked = true;
                loadingDialog.showLoader();
                // The third argument is false here, while the lobby passes true when it joins from
                // a table link.
                ServerEvents.sendJoinTableByCode(table.getTableId(), table.getTableCode(), false);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the caller's list live, so additions or removals show only after the caller
        // notifies the adapter.
        return tables.size();
    }

    /**
     * Holds the row's binding so onBindViewHolder reaches its views without repeated findViewById
     * calls.
     */
    static class TableHolder extends RecyclerView.ViewHolder {
        final PublicDataListBinding binding;

        TableHolder(PublicDataListBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
