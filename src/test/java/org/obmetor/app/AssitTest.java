/*
 * Drives the helper screens against the stub server. From the main menu the index lists three age
 * bands, each band's top area opens that band's list, and its bottom area opens an entry directly;
 * an item of the list opens the same detail screen. Every test logs in through StandIn, waits for
 * the reply that fills the lists, then checks text, colours and the next started screen.
 */
package org.obmetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.obmetor.Login.R;
import org.obmetor.app.Singleton.User;
import org.obmetor.app.activity.AssitDetail;
import org.obmetor.app.activity.AssitList;
import org.obmetor.app.activity.Login;
import org.obmetor.app.activity.NewAssit;

public class AssitTest extends StandIn {

	/**
	 * Builds a fresh view of one band's row from the index's adapter, with no recycled view; band
	 * is a position from 0 to 2.
	 */
	private static View row(NewAssit index, int band) {
		ListView list = (ListView) index.findViewById(R.id.listView);
		return loaded(list).getView(band, null, list);
	}

	@Test
	public void indexListsTheThreeBandsWithTheirStyling() {
		NewAssit index = open(R.id.tab1, NewAssit.class);
		String[] titles = { "3-4岁", "4-5岁", "5-6岁" };
		int[] colors = { R.color.assitdetail_title1, R.color.assitdetail_title2,
				R.color.assitdetail_title3 };
		int[] backgrounds = { R.color.assitindex_bg1, R.color.assitindex_bg2,
				R.color.assitindex_bg3 };
		for (int band = 0; band < 3; band++) {
			View row = row(index, band);
			assertEquals(titles[band], text(row, R.id.titletext));
			assertEquals(index.getColor(colors[band]),
					((TextView) row.findViewById(R.id.titletext)).getCurrentTextColor());
			assertEquals(index.getColor(backgrounds[band]),
					((ColorDrawable) row.getBackground()).getColor());
		}
		assertEquals("认识颜色", text(row(index, 0), R.id.text));
	}

	@Test
	public void topOfABandListsItsItemsAndAnItemOpensItsEntry() {
		// Band 1 is the 4-5 band, so its list must carry that title and give its items the band's
		// second colour.
		row(open(R.id.tab1, NewAssit.class), 1).findViewById(R.id.topwhite).performClick();
		AssitList list = follow(AssitList.class);
		assertEquals("4-5岁", text(list.getWindow().getDecorView(), R.id.titletext));
		ListView listView = (ListView) list.findViewById(R.id.listView);
		ListAdapter adapter = loaded(listView);
		assertEquals(2, adapter.getCount());
		View second = adapter.getView(1, null, listView);
		assertEquals("整理玩具", text(second, R.id.text));
		assertEquals(list.getColor(R.color.assitdetail_title2),
				((TextView) second.findViewById(R.id.text)).getCurrentTextColor());

		// Position 1 opens the second item's detail, whose target text comes back ending in a
		// newline.
		listView.performItemClick(second, 1, 1);
		AssitDetail detail = follow(AssitDetail.class);
		assertEquals("整理玩具", text(detail.getWindow().getDecorView(), R.id.big_title));
		assertEquals("玩完后把玩具放回原处。\n", text(detail.getWindow().getDecorView(), R.id.target));
	}

	@Test
	public void bottomOfABandOpensItsEntry() {
		// Band 2's bottom area skips the list; each multi-line field of the entry ends every line
		// with a newline.
		row(open(R.id.tab1, NewAssit.class), 2).findViewById(R.id.bottomwhite).performClick();
		View detail = follow(AssitDetail.class).getWindow().getDecorView();
		assertEquals("认识时钟", text(detail, R.id.big_title));
		assertEquals("园所教研组", text(detail, R.id.publisherItem));
		assertEquals("准备卡片或实物\n", text(detail, R.id.prepare));
		assertEquals("第一步：家长示范\n第二步：孩子模仿\n", text(detail, R.id.operate));
		assertEquals("多鼓励，少批评\n", text(detail, R.id.tips));
	}

	@Test
	public void anUnknownTokenSendsTheUserToLogin() {
		login().findViewById(R.id.tab1).performClick();
		// The token is replaced after the tap but before follow builds NewAssit, so the request
		// the index makes on start carries the unknown token.
		User.getUser().token = "expired";
		NewAssit index = follow(NewAssit.class);
		follow(Login.class);
		// The index finishing shows it gave way to Login instead of staying open.
		assertTrue(index.isFinishing());
	}
}
