/*
 * Holds final references to the views of a table screen layout: text labels, radio buttons, a
 * RadioGroup, image views, a SeekBar, a FrameLayout, a RecyclerView and three ConstraintLayout
 * containers. The protected constructor is the only place the fields are set.
 * TableLayoutBindingImpl finds each view through its id map and passes them here by position. No
 * inflate helper is declared here; the subclass's public constructor builds an instance from an
 * already inflated root view.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class TableLayoutBinding extends ViewDataBinding {

    /**
     * Filled with the view whose id is Createtable (slot 20 in TableLayoutBindingImpl), not the
     * one with id createTable, which goes to createTableText2.
     */
    public final TextView createTableText;

    public final RadioButton doubleAceSirRadio;

    public final RadioButton doubleSirRadio;

    public final RadioButton hiddenRungRadio;

    public final TextView joinTableText;

    public final ImageView backgroundTitleSetImage;

    public final ImageView bottomLineImage;

    public final ImageView btnCloseImage;

    public final ImageView checkPublicDoubleImage;

    public final ImageView checkPublicDoubleAceImage;

    public final ImageView checkPublicHiddenImage;

    public final ImageView checkPublicSingleImage;

    public final ImageView checkPublicOrNotImage;

    /**
     * Comes from the view with id chips_value (slot 16); chipsValue1Text comes from chips_value1
     * (slot 17).
     */
    public final FrameLayout chipsValueLayout;

    public final TextView chipsValue1Text;

    /**
     * Holds the view with id createTable (slot 3); compare createTableText.
     */
    public final TextView createTableText2;

    public final ConstraintLayout createTableDataLayout;

    public final ImageView deviderMainImage;

    /**
     * The SeekBar with id loading_slider, slot 15.
     */
    public final SeekBar loadingSlider;

    public final ImageView mainBgImage;

    public final ImageView publicDoubleAceSelectImage;

    public final ImageView publicDoubleSelectImage;

    public final ImageView publicHiddenSelectImage;

    public final ConstraintLayout publicSelectLayout;

    public final ImageView publicSingleSelectImage;

    public final TextView publicTableText;

    /**
     * Slot 9 in the subclass map; the four RadioButton fields come from slots 10 to 13, the ids
     * listed right after it.
     */
    public final RadioGroup radioGroup;

    public final RecyclerView recyclerMain;

    public final ImageView selectBitBgImage;

    public final ConstraintLayout selectionLayout;

    public final RadioButton singleSirRadio;

    public final TextView txtDoubleAceSir;

    public final TextView txtDoubleSir;

    public final TextView txtHiddenSir;

    public final TextView txtJoin;

    public final TextView txtMode;

    public final TextView txtSingleSir;

    /**
     * Arguments are assigned by position, so this order must stay in step with the cast list in
     * TableLayoutBindingImpl's private constructor; swapping two parameters of the same view type
     * would still compile but attach the wrong view.
     */
    protected TableLayoutBinding(Object bindingComponent, View root, int localFieldCount, TextView createTable, RadioButton DoubleAceSir, RadioButton DoubleSir, RadioButton HiddenRung, TextView JoinTable, ImageView backgroundTitleSet, ImageView bottomLine, ImageView btnClose, ImageView checkPublicDouble, ImageView checkPublicDoubleAce, ImageView checkPublicHideen, ImageView checkPublicSingle, ImageView checkPublicorNot, FrameLayout chipsValue, TextView chipsValue1, TextView createTable2, ConstraintLayout createTableData, ImageView deviderMain, SeekBar loadingSlider, ImageView mainBg, ImageView publicDoubleAceSelect, ImageView publicDoubleSelect, ImageView publicHiddenSelect, ConstraintLayout publicSelect, ImageView publicSingleSelect, TextView publicTable, RadioGroup radioGroup, RecyclerView recylerMain, ImageView selectBitBg, ConstraintLayout selelction, RadioButton singleSir, TextView txtDoubleAceSir, TextView txtDoubleSir, TextView txtHideenSir, TextView txtJoin, TextView txtMode, TextView txtSingleSir) {
        super(bindingComponent, root, localFieldCount);
        this.createTableText = createTable;
        this.doubleAceSirRadio = DoubleAceSir;
        this.doubleSirRadio = DoubleSir;
        this.hiddenRungRadio = HiddenRung;
        this.joinTableText = JoinTable;
        this.backgroundTitleSetImage = backgroundTitleSet;
        this.bottomLineImage = bottomLine;
        this.btnCloseImage = btnClose;
        this.checkPublicDoubleImage = checkPublicDouble;
        this.checkPublicDoubleAceImage = checkPublicDoubleAce;
        // The parameter keeps the layout's id spelling checkPublicHideen while the field is named
        // checkPublicHiddenImage; likewise txtHideenSir feeds txtHiddenSir, recylerMain feeds
        // recyclerMain and selelction feeds selectionLayout.
        this.checkPublicHiddenImage = checkPublicHideen;
        this.checkPublicSingleImage = checkPublicSingle;
        this.checkPublicOrNotImage = checkPublicorNot;
        this.chipsValueLayout = chipsValue;
        this.chipsValue1Text = chipsValue1;
        this.createTableText2 = createTable2;
        this.createTableDataLayout = createTableData;
        this.deviderMainImage = deviderMain;
        this.loadingSlider = loadingSlider;
        this.mainBgImage = mainBg;
        this.publicDoubleAceSelectImage = publicDoubleAceSelect;
        this.publicDoubleSelectImage = publicDoubleSelect;
        this.publicHiddenSelectImage = publicHiddenSelect;
        this.publicSelectLayout = publicSelect;
        this.publicSingleSelectImage = publicSingleSelect;
        this.publicTableText = publicTable;
        this.radioGroup = radioGroup;
        this.recyclerMain = recylerMain;
        this.selectBitBgImage = selectBitBg;
        this.selectionLayout = selelction;
        this.singleSirRadio = singleSir;
        this.txtDoubleAceSir = txtDoubleAceSir;
        this.txtDoubleSir = txtDoubleSir;
        this.txtHiddenSir = txtHideenSir;
        this.txtJoin = txtJoin;
        this.txtMode = txtMode;
        this.txtSingleSir = txtSingleSir;
    }

}
