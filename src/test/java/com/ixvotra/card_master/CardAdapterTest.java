/*
 * Robolectric tests for the card list. The first checks how createInstance maps a card kind to a
 * type. The second checks which holder, title and background colour each type gets. The third
 * checks that a reused holder loses the earlier card's click listener. The tests call
 * createViewHolder and bindViewHolder directly with a bare FrameLayout as parent, in the same
 * order RecyclerView uses, so no layout pass is needed.
 */
package com.ixvotra.card_master;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.ixvotra.card_master.adapter.CardAdapter;
import com.ixvotra.card_master.listiner.OnClickListiner;
import com.ixvotra.card_master.models.BaseCard;
import com.ixvotra.card_master.models.ColorBoxCard;
import com.ixvotra.card_master.viewholder.BaseViewHolder;
import com.ixvotra.card_master.viewholder.ColorBoxViewHolder;
import com.ixvotra.card_master.viewholder.DefaultViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CardAdapterTest {

    @Test
    public void createInstanceMapsTheCardKindToItsType() {
        // Kinds 1, 3, 4, 5 and 6 each map to their own type constant.
        assertEquals(BaseCard.TYPE_COLOR_BOX, ColorBoxCard.createInstance(1).getType());
        assertEquals(BaseCard.TYPE_COLOR_BOX_SORT, ColorBoxCard.createInstance(3).getType());
        assertEquals(BaseCard.TYPE_COLOR_BOX_FAIL, ColorBoxCard.createInstance(4).getType());
        assertEquals(BaseCard.TYPE_COLOR_BOX_SORTSLIDE, ColorBoxCard.createInstance(5).getType());
        assertEquals(BaseCard.TYPE_COLOR_BOX_DONE, ColorBoxCard.createInstance(6).getType());
        // Kinds 2 and 9 both fall back to TYPE_HEADER, so unmapped kinds become header cards.
        assertEquals(BaseCard.TYPE_HEADER, ColorBoxCard.createInstance(2).getType());
        assertEquals(BaseCard.TYPE_HEADER, ColorBoxCard.createInstance(9).getType());
    }

    @Test
    public void eachTypeGetsItsLayout() {
        Context ctx = RuntimeEnvironment.getApplication();
        int[] kinds = {1, 3, 4, 5, 6};
        // Paired with kinds by index: kind 3 must get card_sort and kind 6 card_done.
        int[] colors = {R.color.card_normal, R.color.card_sort, R.color.card_fail, R.color.card_sortslide,
                R.color.card_done};
        List<BaseCard> cards = new ArrayList<>();
        for (int kind : kinds) cards.add(ColorBoxCard.createInstance(kind).setTitle("K" + kind));
        // Kind 9 gives the header type, so this card is expected to get a DefaultViewHolder in the
        // second loop.
        cards.add(ColorBoxCard.createInstance(9).setTitle("default"));
        // setType after createInstance overrides the type. The second loop shows that the holder
        // follows the type field and that a raw type of 3 gets a DefaultViewHolder.
        cards.add(ColorBoxCard.createInstance(1).setTitle("type 3").setType(3));
        CardAdapter adapter = new CardAdapter(ctx, null);
        adapter.addElements(cards);
        FrameLayout parent = new FrameLayout(ctx);

        for (int i = 0; i < kinds.length; i++) {
            // Asks the adapter for the view type first and passes it back, as RecyclerView does.
            RecyclerView.ViewHolder h = adapter.createViewHolder(parent, adapter.getItemViewType(i));
            adapter.bindViewHolder((BaseViewHolder) h, i);
            ColorBoxViewHolder box = (ColorBoxViewHolder) h;
            assertEquals("K" + kinds[i], box.title.getText().toString());
            // Compares resolved colour values: the resource colour against the default colour of
            // the card's background list.
            assertEquals(ctx.getResources().getColor(colors[i]),
                    box.cardView.getCardBackgroundColor().getDefaultColor());
        }
        // Covers positions 5 and 6, the two cards appended after the loop.
        for (int i = kinds.length; i < cards.size(); i++) {
            RecyclerView.ViewHolder h = adapter.createViewHolder(parent, adapter.getItemViewType(i));
            adapter.bindViewHolder((BaseViewHolder) h, i);
            assertTrue(h instanceof DefaultViewHolder);
            assertEquals(cards.get(i).getTitle(), ((DefaultViewHolder) h).title.getText().toString());
        }
    }

    @Test
    public void aRecycledBoxDropsTheListenerOfItsEarlierCard() {
        Context ctx = RuntimeEnvironment.getApplication();
        final List<BaseCard> clicked = new ArrayList<>();
        List<BaseCard> cards = new ArrayList<>();
        cards.add(ColorBoxCard.createInstance(1).setOnClickListiner(new OnClickListiner() {
            @Override
            public void onItemClicked(BaseCard ccc, android.view.View view) {
                clicked.add(ccc);
            }
        }).setTitle("with"));
        cards.add(ColorBoxCard.createInstance(1).setTitle("without"));
        CardAdapter adapter = new CardAdapter(ctx, null);
        adapter.addElements(cards);
        // The cast requires view type 1 to produce a ColorBoxViewHolder.
        ColorBoxViewHolder box = (ColorBoxViewHolder) adapter.createViewHolder(new FrameLayout(ctx), 1);
        // Binding one holder to two cards in a row is what RecyclerView does when it reuses a row.
        adapter.bindViewHolder(box, 0);
        adapter.bindViewHolder(box, 1);
        // performClick returns false only when no click listener is set, so binding the second
        // card must have removed the first card's listener.
        assertFalse(box.cardView.performClick());
        // The first card's listener did not run either.
        assertTrue(clicked.isEmpty());
    }
}
