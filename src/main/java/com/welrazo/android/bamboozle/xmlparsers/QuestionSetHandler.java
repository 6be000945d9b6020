/*
 * SAX callback handler that builds one QuestionSet, with its questions, from a question set
 * document. Opening the questionSet element replaces the held set with one built from its
 * attributes, using the current time as the download time. Each later Question element appends a
 * Question to that set's list, passing the set itself so each question refers back to it. The
 * questionSet tag must therefore open before its Question tags, since questions seen earlier go
 * into a set that is then discarded. startDocument does not reset state, so a reused handler keeps
 * the last set until a new questionSet tag arrives.
 */
package com.welrazo.android.bamboozle.xmlparsers;

import com.welrazo.android.bamboozle.domain.Question;
import com.welrazo.android.bamboozle.domain.QuestionSet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class QuestionSetHandler extends DefaultHandler
{
	private boolean in_questionSet = false;

	private boolean in_questions   = false;
	private boolean in_question    = false;


	private QuestionSet questionSet = new QuestionSet(); 
	
		
	public QuestionSet getParsedData(){
		return questionSet;
	}
	
	@Override 
	public void startDocument() throws SAXException {	}

	@Override
	public void endDocument() throws SAXException {	}


	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException 
	{
		
		if (localName.equals("questionSet")) {
			this.in_questionSet = true;
			
			// Extract question set attributes
			String attrValueId = atts.getValue("id");
			int parsedIdValue = Integer.parseInt(attrValueId);
			
			String attrValueExpiresAt = atts.getValue("expiresAt");
			// Stays null if the expiresAt text does not match the pattern. In that case the parse
			// error is printed and reading continues.
			Date expiresAtDate = null;
			  // Month names are read in English, and the time is read as 24-hour GMT.
			  SimpleDateFormat formatter = new SimpleDateFormat ("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
			  formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		    try {
		      expiresAtDate = formatter.parse(attrValueExpiresAt);
		    }
		    catch (ParseException e)
		    {
		      e.printStackTrace();
		    }
			
			
			String attrValueTitle = atts.getValue("title");
			int parsedVersionValue = Integer.parseInt(atts.getValue("version"));
			String attrValueLeaderboardCategory = atts.getValue("leaderboardCategory");
			
			// The download time is the device clock at the moment this tag is read, not a value
			// from the XML.
			Date downloadedAtDate=Calendar.getInstance().getTime();
			
			questionSet = new QuestionSet(parsedIdValue,parsedVersionValue,expiresAtDate, attrValueTitle,downloadedAtDate,attrValueLeaderboardCategory);
		
		} else if (localName.equals("questions")) {
			this.in_questions = true;
		} else if (localName.equals("Question")) {
			// Element names are compared case-sensitively, so only a capitalised Question tag adds
			// a question.
			this.in_question = true;
			// Extract an Attribute
			 int questionId = Integer.parseInt(atts.getValue("id"));
			 String attrValueText = atts.getValue("text");
			 String attrValueAnswer1 = atts.getValue("answer1");
			 String attrValueAnswer2 = atts.getValue("answer2");
			 String attrValueAnswer3 = atts.getValue("answer3");
			 String attrValueAnswer4 = atts.getValue("answer4");
			 
			 //When object is parsed no question has been played
			 Date lastUsedDate = null;
			 
			//Maintain a collection of questions in the loaded question set
			 questionSet.getQuestions().add(new Question(questionId,attrValueText,attrValueAnswer1,attrValueAnswer2,attrValueAnswer3,attrValueAnswer4,0,lastUsedDate,questionSet));
		}

	}

	
	  @Override public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		  		if(localName.equals("questionSet")) {
		  			 this.in_questionSet = false;
		 	       
 		   		}
		  		else if(localName.equals("questions")) {
		   			 this.in_questions  = false;
				   }
			  	else if(localName.equals("Question")) {
		   			 this.in_question  = false;
				
				   }
		   	}
	}
