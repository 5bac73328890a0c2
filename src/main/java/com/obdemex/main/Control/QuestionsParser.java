package com.obdemex.main.Control;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obdemex.main.Model.Enums.ObjectTypes;
import com.obdemex.main.View.Screens.Conversation.ViewQuestionActivity;
import com.obdemex.main.View.Screens.RecommendationScreen.RecommendationActivity;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuestionsParser {

	protected static final String TAG = "QuestionsParser";

	public static spannedTextUtil getFormattedAsSpanned(String fullText, final Context ctx, final boolean isFromAdapter, spannedTextUtil objectBuilding, final long QuestionId, final long commentId) {

		final Intent questionIntent;
		
		// Matches "[@", digits, ":", digits, "@", then a title up to the first "]". For example
		// "[@5:58@Pizza]" gives type 5, id 58 and title "Pizza".
		String patternStr = "\\[@{1}\\d+:{1}\\d+@{1}(.*?)\\]"; //all the format - with number greater than 10...
        Pattern MY_PATTERN = Pattern.compile(patternStr);
        
        //the given text which contains the format
		Loger.d(TAG, "questionText: " +  fullText);
		
		//init a matcher with the text.
        Matcher m = MY_PATTERN.matcher(fullText);
        
        //an array of questionObject that holds pairs of string (title) and intent to a quesiton if needed 
        ArrayList<QuestionObject> objectsStrings = new ArrayList<QuestionObject>(); 
        
        String str;
        QuestionObject questionObjec;
        
        //loop through the string and find all instances of the format - and create object from them
        while(m.find()){
        	str = m.group(0);
        	questionObjec = createQuestionObject(str,ctx,objectsStrings.size());
        	objectsStrings.add(questionObjec);
        }

		
		//create an instance object that will contain the spans
		if(objectBuilding==null)
			objectBuilding = new spannedTextUtil();
			
		// The intent is built even when QuestionId is 0, though it is only used for non-zero ids.
		questionIntent = ViewQuestionActivity.getIntent(QuestionId, commentId, ctx);
		if (isFromAdapter)
			questionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// if there are formated identifiers
		if(objectsStrings.size()!=0){ 

			// splits input text by the format we are searching for
			// for example: "This is my [@1:58@Objective]." is now
			// ["This is my ", "."]
			String[] textArray = fullText.split(patternStr);

			// adds the first piece of text to the concerning object
			if (textArray.length > 0) {	
				if (QuestionId != 0){// 0 may be possible on a simple comment not within a question 		
					objectBuilding.append(textArray[0], spannedTextUtil.SpannedColor.plainText, new spannedTextUtil.OnSpannedClick() {				
						@Override public void spannedTextClicked(View widget) { ctx.startActivity(questionIntent);	}
					});
				}else{
					objectBuilding.append(textArray[0]);
				}
			}

			// loop over the object array and append each title followed by the text after it
			for (int i = 0; i < objectsStrings.size(); i++) {
				
				final QuestionObject questionObject = objectsStrings.get(i);
				objectBuilding.append(questionObject.getQuestionTitle(),spannedTextUtil.SpannedColor.tag_light_blue, new spannedTextUtil.OnSpannedClick() {						
						
						@Override
						public void spannedTextClicked(View widget) {

							Intent intent = questionObject.getIntent();
							// objects that could not be parsed have nothing to open
							if (intent == null)
								return;
							
							if (isFromAdapter)
								//this will handle the case when called from the SU's dispatch
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								
							ctx.startActivity(intent);
						}
					
				});

				//append the plain text which jumped to the next identifier we found (or to the end)
				if(i+1<textArray.length)//text may be shorter - not all objects have text at the end
					if (QuestionId != 0){// 0 may be possible on a simple comment not within a question
						objectBuilding.append(textArray[i+1], spannedTextUtil.SpannedColor.plainText, new spannedTextUtil.OnSpannedClick() {						
							@Override public void spannedTextClicked(View widget) {	ctx.startActivity(questionIntent);}
						});
					}else{
						objectBuilding.append(textArray[i+1]);
					}
			}
			
			Loger.d(TAG, "return: " +  objectBuilding.getString());
		}else{
			//just append the string
			Loger.d(TAG, "return: " +  fullText);
			
			if (QuestionId != 0)
				objectBuilding.append(fullText,spannedTextUtil.SpannedColor.plainText, new spannedTextUtil.OnSpannedClick() {						
					
					@Override
					public void spannedTextClicked(View widget) {
						ctx.startActivity(questionIntent);
					}
				});
			else
			
				objectBuilding.append(fullText);
		}
		
		return objectBuilding;
	}

	public static String createRecommendationFormat(ObjectTypes objectType, long id, String name){
		
		String targetString = String.format("[@%d:%d@%s]", objectType.getCode(), id, name);
		
		return targetString;
	}

	public static QuestionObject createQuestionObject(String question, Context ctx, int postitionsOfObjectInArray){
		String titel = null;
		Intent intent = null;
		
		int objectTypeCode = 0;
		long objectID = 0;
		
		
		try {
			// substring(2) skips "[@". The type code is 1-based into ObjectTypes.values(), so a
			// code of 0 or one out of range throws and ends up in the catch.
			objectTypeCode = Integer.valueOf(question.substring(2, question.indexOf(":")));
			ObjectTypes object = ObjectTypes.values()[objectTypeCode-1];

			objectID = Long.valueOf(question.substring(question.indexOf(":")+1,question.lastIndexOf("@")));
			
			// Only codes 5 and 6 get an intent. Any other type keeps its title but has nothing to
			// open.
			switch (object.getCode()) {
			case 5:
				intent = new Intent(ctx, RecommendationActivity.class);
				intent.putExtra("recommendationID",
						objectID);
				// These extra keys must match the keys RecommendationActivity reads.
				intent.putExtra("RecommendationActivity.INTENT_BASED_RECOMMENDATION_ID",
						objectID);
				break;
			case 6:
				intent = new Intent(ctx, RecommendationActivity.class);
				intent.putExtra("com.obdemex.main.View.BaseRestActivity.leadingId",objectID);

				break;
			default:
				break;
			}

			// The title runs from the last "@" to the first "]", so a title containing "@" is cut
			// short.
			titel =  question.substring(question.lastIndexOf("@")+1,question.indexOf("]"));
			
		} catch (Exception e) {
			Tools.reportErorToAcra("parse question failed! text: "+ question);
			
			// Here only the title failed to parse. The intent is kept and the title is left empty.
			if (objectTypeCode!=0 && objectID!=0 && intent!=null && titel == null){
				//we got basic info what to do!
				Loger.d(TAG, "createQuestionObject failed parsing the title:" + question);
				return new QuestionObject("", intent); 	
			}else{
				Loger.d(TAG, "createQuestionObject failed parsing:" + question);
				return new QuestionObject("", null);	
			}
		}
		return new QuestionObject(titel, intent);	
	}
	
	public static class QuestionObject{
		
		private String title;
		private Intent toQuestion;

		public QuestionObject(String questionText, Intent intent) {
			this.title = questionText;
			this.toQuestion = intent;
		}
		
		public String getQuestionTitle() {
			return title;
		}
		
		public Intent getIntent() {
			return toQuestion;
		}
	}
	
}
