/*
 * Checks the category path end to end. A small feed goes through a namespace-aware SAX parse, each
 * parsed category is stored through QuestionCategoryDataAdapter, and the categories are read back
 * by listing, by title and by id.
 */
package com.welrazo.android.bamboozle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welrazo.android.bamboozle.dao.QuestionCategoryDataAdapter;
import com.welrazo.android.bamboozle.domain.QuestionCategory;
import com.welrazo.android.bamboozle.xmlparsers.QuestionCategoryHandler;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CategoriesTest extends AppTestCase {

	@Test
	public void aCategoriesFeedIsStoredAndReadBack() throws Exception {
		// The tables must exist before any row is written.
		createDatabase();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness is turned on so the handler gets a localName for each element.
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		QuestionCategoryHandler handler = new QuestionCategoryHandler();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader("<categories version=\"1\"><category id=\"3\" title=\"Science\""
				+ " image=\"science.png\"/><category id=\"4\" title=\"History\" image=\"history.png\"/></categories>")));

		QuestionCategoryDataAdapter categories = new QuestionCategoryDataAdapter(app);
		for (QuestionCategory category : handler.getParsedData()) {
			categories.createQuestionCategoryRow(category);
		}
		List<QuestionCategory> stored = categories.fetchAllQuestionCategories();
		// The feed has two categories and two rows come back.
		assertEquals(2, stored.size());
		assertEquals("history.png", categories.getQuestionCategoryByTitle("History").getImagePath());
		assertEquals("Science", categories.getQuestionCategoryById(3).getTitle());
		// Id 5 is in neither the feed nor the store, so the lookup returns null rather than
		// throwing.
		assertNull(categories.getQuestionCategoryById(5));
	}
}
