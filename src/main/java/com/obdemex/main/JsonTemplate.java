package com.obdemex.main;

/**
 * Fixed JSON document for a display with its owner, the owner's extra info, recommendations, bravo
 * data and status. Key names and nesting must match whatever model it is parsed into; StatusFields
 * is the one key with a capital first letter.
 */
public class JsonTemplate {
	/**
	 * Every fragment starts with a tab. JSON allows whitespace between tokens, so the text still
	 * parses, but string comparisons must allow for it. Counts are plain numbers, while itemID,
	 * dictionaryValue, itemLongitude and itemLatitude are quoted strings and need a string field
	 * or a converter. The recommendations array holds five entries. The first four are the same
	 * item, and all five share recommendationID 54321 and orderID 1, so code that keys,
	 * deduplicates or sorts on those fields sees duplicates. Each itemAddress lists three property
	 * entries, and two of them share propertyTypeID 28. Lookups by type id must therefore handle
	 * repeats instead of assuming one entry per type.
	 */
	public static String json = "\t{"+
	  "\t  \"displayDetails\": {"+
	    "\t    \"displayID\": 12345,"+
	    "\t    \"displayTitle\": \"Test Title\","+
	    "\t    \"displayViews\": 10,"+
	    "\t    \"displayBravos\": 8,"+
	    "\t    \"displayFollowers\": 9,"+
	    "\t    \"isRanked\": false,"+
	    "\t    \"backgroundTypeID\": 1,"+
	    "\t    \"backgroundValue\": \"Black\","+
	    "\t    \"templateID\": 2"+
	  "\t  },"+
	  "\t  \"displayAccountOwner\": {"+
	    "\t    \"accountID\": 3,"+
	    "\t    \"profileImageURL\": \"https://qa.recommendo.example/Image?url=https%3a%2f%2fgraph.facebook.com%2f100000001%2fpicture%3ftype%3dlarge&&width=196&height=196&Ver=20121610\","+
	    "\t    \"firstName\": \"Test first name\","+
	    "\t    \"lastName\": \"Test last Name\""+
	  "\t  },"+
	  "\t  \"displayAccountOwnerExtraInfo\": {"+
	    "\t    \"accountRecommendations\": 5,"+
	    "\t    \"accountFollowing\": 4,"+
	    "\t    \"accountFollowers\": 3,"+
	    "\t    \"accountCountryLocation\": \"Israel\""+
	  "\t  },"+
	  "\t  \"recommendations\": ["+
	    "\t    {"+
	      "\t      \"itemBasicDetails\": {"+
	        "\t        \"itemID\": \"9934\","+
	        "\t        \"itemSourceTypeID\": 5,"+
	        "\t        \"itemSourceIdentifier\": \"^&%^%#^&$@%^%$&*@!@!!\","+
	        "\t        \"itemTitle\": \"Toys R Us\","+
	        "\t        \"itemCategory\": {"+
	          "\t          \"categoryID\": 749,"+
	          "\t          \"categoryName\": \"Toy Stores\","+
	          "\t          \"categoryIcon\": \"Url For Category\""+
	        "\t        },"+
	        "\t        \"itemAddress\": ["+
	          "\t          {"+
	            "\t            \"propertyType\": {"+
	              "\t              \"propertyTypeID\": 27,"+
	              "\t              \"propertyTypeName\": \"Country\","+
	              "\t              \"propertyTypeValue\": 1,"+
	              "\t              \"isEnableMultiValue\": false,"+
	              "\t              \"isEnableNewValuesByUser\": false"+
	            "\t            },"+
	            "\t            \"propertyValues\": ["+
	              "\t              {"+
	                "\t                \"value\": \"United States\","+
	                "\t                \"dictionaryValue\": \"226\""+
	              "\t              }"+
	            "\t            ]"+
	          "\t          },"+
	          "\t          {"+
	            "\t            \"propertyType\": {"+
	              "\t              \"propertyTypeID\": 28,"+
	              "\t              \"propertyTypeName\": \"State/Region\","+
	              "\t              \"propertyTypeValue\": 1,"+
	              "\t              \"isEnableMultiValue\": false,"+
	              "\t              \"isEnableNewValuesByUser\": false"+
	            "\t            },"+
	            "\t            \"propertyValues\": ["+
	              "\t              {"+
	                "\t                \"value\": \"Florida\","+
	                "\t                \"dictionaryValue\": \"9\""+
	              "\t              }"+
	            "\t            ]"+
	          "\t          },"+
	          "\t          {"+
	            "\t            \"propertyType\": {"+
	              "\t              \"propertyTypeID\": 28,"+
	              "\t              \"propertyTypeName\": \"State/Region\","+
	              "\t              \"propertyTypeValue\": 1,"+
	              "\t              \"isEnableMultiValue\": false,"+
	              "\t              \"isEnableNewValuesByUser\": false"+
	            "\t            },"+
	            "\t            \"propertyValues\": ["+
	              "\t              {"+
	                "\t                \"value\": \"Royal Palm Beach\","+
	                "\t                \"dictionaryValue\": \"2000011118\""+
	              "\t              }"+
	            "\t            ]"+
	          "\t          }"+
	        "\t        ],"+
	        "\t        \"itemLongitude\": \"45535\","+
	        "\t        \"itemLatitude\": \"45535\","+
	        "\t        \"imageURL\": \"http://www.simon.com/assets/tenants/81220_tlogo_Toys%20R%20Us.jpg\","+
	        "\t        \"safeImageURL\": \"https://qa.recommendo.example/Image?url=https%3a%2f%2fcdn.recommendo.example%2fboard%2f116%2f609-634873620991891632.jpg&&width=218&Ver=20121610\","+
	        "\t        \"tooltipImage\": \"https://qa.recommendo.example/Image?url=https%3a%2f%2fcdn.recommendo.example%2fboard%2f116%2f609-634873620991891632.jpg&&width=218&Ver=20121610\","+
	        "\t        \"recommendationsByFriends\": 400,"+
	        "\t        \"totalRecommendations\": 200,"+
	        "\t        \"itemViews\": 800,"+
	        "\t        \"distance\": 0,"+
	        "\t        \"isCommercialLinks\": false"+
	      "\t      },"+
	      "\t      \"recommendationID\": 54321,"+
	      "\t      \"recommendationImageURL\": \"ImageURL1\","+
	      "\t      \"recommendationText\": \"This is highly recommended\","+
	      "\t      \"badge\": {"+
	        "\t        \"badgeID\": 1,"+
	        "\t        \"badgeName\": \"Rank\","+
	        "\t        \"badgeIcon\": \"badges/badge-item-rank.png\","+
	        "\t        \"badgeIconHover\": \"badges/hover/badge-item-rank-hover.png\","+
	        "\t        \"isRanked\": true"+
	      "\t      },"+
	      "\t      \"isSnooxed\": true,"+
	      "\t      \"orderID\": 1"+
	    "\t    },"+
	    "\t    {"+
	      "\t      \"itemBasicDetails\": {"+
	        "\t        \"itemID\": \"9934\","+
	        "\t        \"itemSourceTypeID\": 5,"+
	        "\t        \"itemSourceIdentifier\": \"^&%^%#^&$@%^%$&*@!@!!\","+
	        "\t        \"itemTitle\": \"Toys R Us\","+
	        "\t        \"itemCategory\": {"+
	          "\t          \"categoryID\": 749,"+
	          "\t          \"categoryName\": \"Toy Stores\","+
	          "\t          \"categoryIcon\": \"Url For Category\""+
	        "\t        },"+
	        "\t        \"itemAddress\": ["+
	          "\t          {"+
	            "\t            \"propertyType\": {"+
	              "\t              \"propertyTypeID\": 27,"+
	              "\t              \"propertyTypeName\": \"Country\","+
	              "\t              \"propertyTypeValue\": 1,"+
	              "\t              \"isEnableMultiValue\": false,"+
	              "\t              \"isEnableNewValuesByUser\": false"+
	            "\t            },"+
	            "\t            \"propertyValues\": ["+
	              "\t              {"+
	                "\t                \"value\": \"United States\","+
	                "\t                \"dictionaryValue\": \"226\""+
	              "\t              }"+
	            "\t            ]"+
	          "\t          },"+
	          "\t          {"+
	            "\t            \"propertyType\": {"+
	              "\t              \"propertyTypeID\": 28,"+
	              "\t              \"propertyTypeName\": \"State/Region\","+
	              "\t              \"propertyTypeValue\": 1,"+
	              "\t              \"isEnableMultiValue\": false,"+
	              "\t              \"isEnableNewValuesByUser\": false"+
	            "\t            },"+
	            "\t            \"propertyValues\": ["+
	              "\t              {"+
	                "\t                \"value\": \"Florida\","+
	                "\t                \"dictionaryValue\": \"9\""+
	              "\t              }"+
	            "\t            ]"+
	          "\t          },"+
	          "\t          {"+
	            "\t            \"propertyType\": {"+
	              "\t              \"propertyTypeID\": 28,"+
	              "\t              \"propertyTypeName\": \"State/Region\","+
	              "\t              \"propertyTypeValue\": 1,"+
	              "\t              \"isEnableMultiValue\": false,"+
	              "\t              \"isEnableNewValuesByUser\": false"+
	            "\t            },"+
	            "\t            \"propertyValues\": ["+
	              "\t              {"+
	                "\t                \"value\": \"Royal Palm Beach\","+
	                "\t                \"dictionaryValue\": \"2000011118\""+
	              "\t              }"+
	            "\t            ]"+
	          "\t          }"+
	        "\t        ],"+
	        "\t        \"itemLongitude\": \"45535\","+
	        "\t        \"itemLatitude\": \"45535\","+
	        "\t        \"imageURL\": \"http://www.simon.com/assets/tenants/81220_tlogo_Toys%20R%20Us.jpg\","+
	        "\t        \"safeImageURL\": \"https://qa.recommendo.example/Image?url=https%3a%2f%2fcdn.recommendo.example%2fboard%2f116%2f609-634873620991891632.jpg&&width=218&Ver=20121610\","+
	        "\t        \"tooltipImage\": \"https://qa.recommendo.example/Image?url=https%3a%2f%2fcdn.recommendo.example%2fboard%2f116%2f609-634873620991891632.jpg&&width=218&Ver=20121610\","+
	        "\t        \"recommendationsByFriends\": 400,"+
	        "\t        \"totalRecommendations\": 200,"+
	        "\t        \"itemViews\": 800,"+
	        "\t        \"distance\": 0,"+
	        "\t        \"isCommercialLinks\": false"+
	      "\t      },"+
	      "\t      \"recommendationID\": 54321,"+
	      "\t      \"recommendationImageURL\": \"ImageURL1\","+
	      "\t      \"recommendationText\": \"This is highly recommended\","+
	      "\t      \"badge\": {"+
	        "\t        \"badgeID\": 1,"+
	        "\t        \"badgeName\": \"Rank\","+
	        "\t        \"badgeIcon\": \"badges/badge-item-rank.png\","+
	        "\t        \"badgeIconHover\": \"badges/hover/badge-item-rank-hover.png\","+
	        "\t        \"isRanked\": true"+
	      "\t      },"+
	      "\t      \"isSnooxed\": true,"+
	      "\t      \"orderID\": 1"+
	    "\t    },"+
	    "\t    {"+
	      "\t      \"itemBasicDetails\": {"+
	        "\t        \"itemID\": \"9934\","+
	        "\t        \"itemSourceTypeID\": 5,"+
	        "\t        \"itemSourceIdentifier\": \"^&%^%#^&$@%^%$&*@!@!!\","+
	        "\t        \"itemTitle\": \"Toys R Us\","+
	        "\t        \"itemCategory\": {"+
	          "\t          \"categoryID\": 749,"+
	          "\t          \"categoryName\": \"Toy Stores\","+
	          "\t          \"categoryIcon\": \"Url For Category\""+
	        "\t        },"+
	        "\t        \"itemAddress\": ["+
	          "\t          {"+
	            "\t            \"propertyType\": {"+
	              "\t              \"propertyTypeID\": 27,"+
	              "\t              \"propertyTypeName\": \"Country\","+
	              "\t              \"propertyTypeValue\": 1,"+
	              "\t              \"isEnableMultiValue\": false,"+
	              "\t              \"isEnableNewValuesByUser\": false"+
	            "\t            },"+
	            "\t            \"propertyValues\": ["+
	              "\t              {"+
	                "\t                \"value\": \"United States\","+
	                "\t                \"dictionaryValue\": \"226\""+
	              "\t              }"+
	            "\t            ]"+
	          "\t          },"+
	          "\t          {"+
	            "\t            \"propertyType\": {"+
	              "\t              \"propertyTypeID\": 28,"+
	              "\t              \"propertyTypeName\": \"State/Region\","+
	              "\t              \"propertyTypeValue\": 1,"+
	              "\t              \"isEnableMultiValue\": false,"+
	              "\t              \"isEnableNewValuesByUser\": false"+
	            "\t            },"+
	            "\t            \"propertyValues\": ["+
	              "\t              {"+
	                "\t                \"value\": \"Florida\","+
	                "\t                \"dictionaryValue\": \"9\""+
	              "\t              }"+
	            "\t            ]"+
	          "\t          },"+
	          "\t          {"+
	            "\t            \"propertyType\": {"+
	              "\t              \"propertyTypeID\": 28,"+
	              "\t              \"propertyTypeName\": \"State/Region\","+
	              "\t              \"propertyTypeValue\": 1,"+
	              "\t              \"isEnableMultiValue\": false,"+
	              "\t              \"isEnableNewValuesByUser\": false"+
	            "\t            },"+
	            "\t            \"propertyValues\": ["+
	              "\t              {"+
	                "\t                \"value\": \"Royal Palm Beach\","+
	                "\t                \"dictionaryValue\": \"2000011118\""+
	              "\t              }"+
	            "\t            ]"+
	          "\t          }"+
	        "\t        ],"+
	        "\t        \"itemLongitude\": \"45535\","+
	        "\t        \"itemLatitude\": \"45535\","+
	        "\t        \"imageURL\": \"http://www.simon.com/assets/tenants/81220_tlogo_Toys%20R%20Us.jpg\","+
	        "\t        \"safeImageURL\": \"https://qa.recommendo.example/Image?url=https%3a%2f%2fcdn.recommendo.example%2fboard%2f116%2f609-634873620991891632.jpg&&width=218&Ver=20121610\","+
	        "\t        \"tooltipImage\": \"https://qa.recommendo.example/Image?url=https%3a%2f%2fcdn.recommendo.example%2fboard%2f116%2f609-634873620991891632.jpg&&width=218&Ver=20121610\","+
	        "\t        \"recommendationsByFriends\": 400,"+
	        "\t        \"totalRecommendations\": 200,"+
	        "\t        \"itemViews\": 800,"+
	        "\t        \"distance\": 0,"+
	        "\t        \"isCommercialLinks\": false"+
	      "\t      },"+
	      "\t      \"recommendationID\": 54321,"+
	      "\t      \"recommendationImageURL\": \"ImageURL1\","+
	      "\t      \"recommendationText\": \"This is highly recommended\","+
	      "\t      \"badge\": {"+
	        "\t        \"badgeID\": 1,"+
	        "\t        \"badgeName\": \"Rank\","+
	        "\t        \"badgeIcon\": \"badges/badge-item-rank.png\","+
	        "\t        \"badgeIconHover\": \"badges/hover/badge-item-rank-hover.png\","+
	        "\t        \"isRanked\": true"+
	      "\t      },"+
	      "\t      \"isSnooxed\": true,"+
	      "\t      \"orderID\": 1"+
	    "\t    },"+
	    "\t    {"+
	      "\t      \"itemBasicDetails\": {"+
	        "\t        \"itemID\": \"9934\","+
	        "\t        \"itemSourceTypeID\": 5,"+
	        "\t        \"itemSourceIdentifier\": \"^&%^%#^&$@%^%$&*@!@!!\","+
	        "\t        \"itemTitle\": \"Toys R Us\","+
	        "\t        \"itemCategory\": {"+
	          "\t          \"categoryID\": 749,"+
	          "\t          \"categoryName\": \"Toy Stores\","+
	          "\t          \"categoryIcon\": \"Url For Category\""+
	        "\t        },"+
	        "\t        \"itemAddress\": ["+
	          "\t          {"+
	            "\t            \"propertyType\": {"+
	              "\t              \"propertyTypeID\": 27,"+
	              "\t              \"propertyTypeName\": \"Country\","+
	              "\t              \"propertyTypeValue\": 1,"+
	              "\t              \"isEnableMultiValue\": false,"+
	              "\t              \"isEnableNewValuesByUser\": false"+
	            "\t            },"+
	            "\t            \"propertyValues\": ["+
	              "\t              {"+
	                "\t                \"value\": \"United States\","+
	                "\t                \"dictionaryValue\": \"226\""+
	              "\t              }"+
	            "\t            ]"+
	          "\t          },"+
	          "\t          {"+
	            "\t            \"propertyType\": {"+
	              "\t              \"propertyTypeID\": 28,"+
	              "\t              \"propertyTypeName\": \"State/Region\","+
	              "\t              \"propertyTypeValue\": 1,"+
	              "\t              \"isEnableMultiValue\": false,"+
	              "\t              \"isEnableNewValuesByUser\": false"+
	            "\t            },"+
	            "\t            \"propertyValues\": ["+
	              "\t              {"+
	                "\t                \"value\": \"Florida\","+
	                "\t                \"dictionaryValue\": \"9\""+
	              "\t              }"+
	            "\t            ]"+
	          "\t          },"+
	          "\t          {"+
	            "\t            \"propertyType\": {"+
	              "\t              \"propertyTypeID\": 28,"+
	              "\t              \"propertyTypeName\": \"State/Region\","+
	              "\t              \"propertyTypeValue\": 1,"+
	              "\t              \"isEnableMultiValue\": false,"+
	              "\t              \"isEnableNewValuesByUser\": false"+
	            "\t            },"+
	            "\t            \"propertyValues\": ["+
	              "\t              {"+
	                "\t                \"value\": \"Royal Palm Beach\","+
	                "\t                \"dictionaryValue\": \"2000011118\""+
	              "\t              }"+
	            "\t            ]"+
	          "\t          }"+
	        "\t        ],"+
	        "\t        \"itemLongitude\": \"45535\","+
	        "\t        \"itemLatitude\": \"45535\","+
	        "\t        \"imageURL\": \"http://www.simon.com/assets/tenants/81220_tlogo_Toys%20R%20Us.jpg\","+
	        "\t        \"safeImageURL\": \"https://qa.recommendo.example/Image?url=https%3a%2f%2fcdn.recommendo.example%2fboard%2f116%2f609-634873620991891632.jpg&&width=218&Ver=20121610\","+
	        "\t        \"tooltipImage\": \"https://qa.recommendo.example/Image?url=https%3a%2f%2fcdn.recommendo.example%2fboard%2f116%2f609-634873620991891632.jpg&&width=218&Ver=20121610\","+
	        "\t        \"recommendationsByFriends\": 400,"+
	        "\t        \"totalRecommendations\": 200,"+
	        "\t        \"itemViews\": 800,"+
	        "\t        \"distance\": 0,"+
	        "\t        \"isCommercialLinks\": false"+
	      "\t      },"+
	      "\t      \"recommendationID\": 54321,"+
	      "\t      \"recommendationImageURL\": \"ImageURL1\","+
	      "\t      \"recommendationText\": \"This is highly recommended\","+
	      "\t      \"badge\": {"+
	        "\t        \"badgeID\": 1,"+
	        "\t        \"badgeName\": \"Rank\","+
	        "\t        \"badgeIcon\": \"badges/badge-item-rank.png\","+
	        "\t        \"badgeIconHover\": \"badges/hover/badge-item-rank-hover.png\","+
	        "\t        \"isRanked\": true"+
	      "\t      },"+
	      "\t      \"isSnooxed\": true,"+
	      "\t      \"orderID\": 1"+
	    "\t    },"+
	    "\t    {"+
	      "\t      \"itemBasicDetails\": {"+
	        "\t        \"itemID\": \"94387\","+
	        "\t        \"itemSourceTypeID\": 5,"+
	        "\t        \"itemSourceIdentifier\": \"^&%^%#^&$()&*)^()@!@!!\","+
	        "\t        \"itemTitle\": \"Toys R Us 2\","+
	        "\t        \"itemCategory\": {"+
	          "\t          \"categoryID\": 749,"+
	          "\t          \"categoryName\": \"Toy Stores\","+
	          "\t          \"categoryIcon\": \"Url For Category 2\""+
	        "\t        },"+
	        "\t        \"itemAddress\": ["+
	          "\t          {"+
	            "\t            \"propertyType\": {"+
	              "\t              \"propertyTypeID\": 27,"+
	              "\t              \"propertyTypeName\": \"Country\","+
	              "\t              \"propertyTypeValue\": 1,"+
	              "\t              \"isEnableMultiValue\": false,"+
	              "\t              \"isEnableNewValuesByUser\": false"+
	            "\t            },"+
	            "\t            \"propertyValues\": ["+
	              "\t              {"+
	                "\t                \"value\": \"United States\","+
	                "\t                \"dictionaryValue\": \"226\""+
	              "\t              }"+
	            "\t            ]"+
	          "\t          },"+
	          "\t          {"+
	            "\t            \"propertyType\": {"+
	              "\t              \"propertyTypeID\": 28,"+
	              "\t              \"propertyTypeName\": \"State/Region\","+
	              "\t              \"propertyTypeValue\": 1,"+
	              "\t              \"isEnableMultiValue\": false,"+
	              "\t              \"isEnableNewValuesByUser\": false"+
	            "\t            },"+
	            "\t            \"propertyValues\": ["+
	              "\t              {"+
	                "\t                \"value\": \"Florida\","+
	                "\t                \"dictionaryValue\": \"9\""+
	              "\t              }"+
	            "\t            ]"+
	          "\t          },"+
	          "\t          {"+
	            "\t            \"propertyType\": {"+
	              "\t              \"propertyTypeID\": 28,"+
	              "\t              \"propertyTypeName\": \"State/Region\","+
	              "\t              \"propertyTypeValue\": 1,"+
	              "\t              \"isEnableMultiValue\": false,"+
	              "\t              \"isEnableNewValuesByUser\": false"+
	            "\t            },"+
	            "\t            \"propertyValues\": ["+
	              "\t              {"+
	                "\t                \"value\": \"Royal Palm Beach\","+
	                "\t                \"dictionaryValue\": \"2000011118\""+
	              "\t              }"+
	            "\t            ]"+
	          "\t          }"+
	        "\t        ],"+
	        "\t        \"itemLongitude\": \"691253\","+
	        "\t        \"itemLatitude\": \"12309\","+
	        "\t        \"imageURL\": \"http://www.simon.com/assets/tenants/81220_tlogo_Toys%20R%20Us.jpg\","+
	        "\t        \"safeImageURL\": \"https://qa.recommendo.example/Image?url=https%3a%2f%2fcdn.recommendo.example%2fboard%2f116%2f609-634873620991891632.jpg&&width=218&Ver=20121610\","+
	        "\t        \"tooltipImage\": \"https://qa.recommendo.example/Image?url=https%3a%2f%2fcdn.recommendo.example%2fboard%2f116%2f609-634873620991891632.jpg&&width=218&Ver=20121610\","+
	        "\t        \"recommendationsByFriends\": 75,"+
	        "\t        \"totalRecommendations\": 70,"+
	        "\t        \"itemViews\": 250,"+
	        "\t        \"distance\": 0,"+
	        "\t        \"isCommercialLinks\": false"+
	      "\t      },"+
	      "\t      \"recommendationID\": 54321,"+
	      "\t      \"recommendationImageURL\": \"ImageURL2\","+
	      "\t      \"recommendationText\": \"This is highly recommended, but slightly less so\","+
	      "\t      \"badge\": {"+
	        "\t        \"badgeID\": 1,"+
	        "\t        \"badgeName\": \"Rank\","+
	        "\t        \"badgeIcon\": \"badges/badge-item-rank.png\","+
	        "\t        \"badgeIconHover\": \"badges/hover/badge-item-rank-hover.png\","+
	        "\t        \"isRanked\": true"+
	      "\t      },"+
	      "\t      \"isSnooxed\": true,"+
	      "\t      \"orderID\": 1"+
	    "\t    }"+
	  "\t  ],"+
	  "\t  \"isFollowingDisplay\": true,"+
	  "\t  \"bravoData\": {"+
	    "\t    \"isBravoed\": true,"+
	    "\t    \"bravosBalance\": 18"+
	  "\t  },"+
	  "\t  \"StatusFields\": {"+
	    "\t    \"result\": \"Success\","+
	    "\t    \"description\": \"\""+
	  "\t  }"+
	"\t}"; 
}
