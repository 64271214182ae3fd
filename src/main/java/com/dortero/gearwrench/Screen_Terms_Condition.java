/*
 * Shows a fixed privacy-policy text inside a WebView and closes when the header block is tapped.
 * onCreate sets the layout. Then FindViewById binds the two views, Header attaches the close
 * handler and Body builds the text. That order matters because Header and Body use the fields that
 * FindViewById sets. Body appends headings, paragraphs and <br/><br/> separators into one HTML
 * fragment and hands it to set_webview_data, which wraps it in a page with inline styles and loads
 * it into the view.
 */
package com.dortero.gearwrench;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

/**
 * No state is kept beyond the two view fields, so nothing needs saving across a recreate. Body
 * rebuilds and reloads the whole page each time onCreate runs.
 */
public class Screen_Terms_Condition extends MasterBaseActivity
{
    /**
     * Tapping this view closes the screen. It is bound in FindViewById and given its listener in
     * Header.
     */
    View menu_block;
    /**
     * Holds a WebView, so the policy arrives as an HTML page through loadData rather than as plain
     * view text.
     */
    WebView txt_terms_condition;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before FindViewById, or the lookups find no views and leave both
        // fields null.
        setContentView(R.layout.screen_terms_condition);

        FindViewById();

        Header();
        // Body runs only from onCreate, so the page is built once per activity instance. There is
        // no network or file read, and the content changes only by editing the appends.
        Body();
    }

    /**
     * Binds both fields by id from the current content view. The ids must exist in
     * screen_terms_condition, or the later calls on these fields throw NullPointerException.
     */
    public void FindViewById()
    {
        menu_block = findViewById(R.id.menu_block);
        txt_terms_condition = findViewById(R.id.txt_terms_condition);
    }

    /**
     * Only sets up the close handler; no other header view is touched.
     */
    public void Header()
    {
        // The listener is an anonymous inner class, so it calls finish and
        // overridePendingTransition on this activity directly.
        menu_block.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // finish removes this activity from the stack and returns to whichever screen
                // opened it.
                finish();
                // This is called right after finish so the transition applies to this exit. The
                // screen revealed underneath uses R.anim.stay as its enter animation, and this one
                // leaves with R.anim.slide_down.
                overridePendingTransition(R.anim.stay, R.anim.slide_down);
            }
        });
    }

    /**
     * Builds the page by plain String concatenation in a fixed order, and the order of the appends
     * is the reading order of the page.
     */
    public void Body()
    {
        // Starts empty and grows only by appends. The finished string is handed to
        // set_webview_data once, at the end.
        String str_web_content = "";

        // Every piece goes into the page as raw HTML with no escaping. A '<', '>' or '&' in new
        // text is parsed as markup, so write entities such as &amp; instead.
        str_web_content += "By subscribing to our application, you accept the general terms and conditions defined below:";
        // Each <br/><br/> pair ends the current line and leaves one blank line, which is how
        // sections are spaced apart. No paragraph or heading tags are used anywhere in the
        // content.
        str_web_content += "<br/><br/>";
        str_web_content += "This Application collects some Personal Data from its Users.";
        str_web_content += "<br/><br/>";
        // Opens the summary: a short list of purposes and services, each followed by its data or
        // permissions, before the full policy begins at "Full policy".
        str_web_content += "Summary";
        str_web_content += "<br/><br/>";
        str_web_content += "Personal Data collected for the following purposes and using " +
                "the following services:";
        str_web_content += "<br/><br/>";
        str_web_content += "Access to third party services' accounts";
        str_web_content += "<br/><br/>";
        // Nothing is inserted between adjacent appends, so this piece and the next join directly
        // in the page with no space or break. The same holds wherever two text appends sit side by
        // side without a separator.
        str_web_content += "Access to the Facebook account";
        str_web_content += "Permissions: In app registration, Likes and Publish to the Wall";
        str_web_content += "<br/><br/>";
        str_web_content += "Access to the Twitter account";
        str_web_content += "Personal Data: In app registration and Various types of Data";
        str_web_content += "<br/><br/>";
        str_web_content += "Content commenting";
        str_web_content += "<br/><br/>";
        str_web_content += "Disqus";
        str_web_content += "Personal Data: Cookie and Usage Data";
        str_web_content += "<br/><br/>";
        str_web_content += "Interaction with external social networks and platforms";
        str_web_content += "<br/><br/>";
        str_web_content += "Facebook Like button, social widgets";
        str_web_content += "Personal Data: Cookie, Usage Data, Profile information";
        str_web_content += "<br/><br/>";
        // Starts the full policy, which runs through the "Changes to this privacy policy" section.
        // Its headings cover the summary topics in more detail.
        str_web_content += "Full policy";
        str_web_content += "<br/><br/>";
        str_web_content += "Data Controller and Owner";
        str_web_content += "<br/><br/>";
        str_web_content += "Types of Data collected";
        // A sentence split with + across source lines is joined at compile time into one constant,
        // and the split points add no spaces. For that reason each fragment here either ends with
        // a space or the next begins with one, as " by itself" does.
        str_web_content += "Among the types of Personal Data that this Application collects," +
                " by itself or through third parties, there are: Cookie and Usage Data.";
        str_web_content += "<br/><br/>";
        str_web_content += "Other Personal Data collected may be described in other sections " +
                "of this privacy policy or by dedicated explanation text contextually " +
                "with the Data collection.";
        str_web_content += "The Personal Data may be freely provided by the User, or collected " +
                "automatically when using this Application.";
        str_web_content += "Any use of Cookies - or of other tracking tools - by this " +
                "Application or by the owners of third party services used by this " +
                "Application, unless stated otherwise, serves to identify Users and " +
                "remember their preferences, for the sole purpose of providing the " +
                "service required by the User.";
        str_web_content += "Failure to provide certain Personal Data may make it " +
                "impossible for this Application to provide its services.";
        str_web_content += "<br/><br/>";
        str_web_content += "The User assumes responsibility for the Personal Data of " +
                "third parties published or shared through this Application and declares " +
                "to have the right to communicate or broadcast them, thus relieving the " +
                "Data Controller of all responsibility.";
        str_web_content += "<br/><br/>";
        str_web_content += "Mode and place of processing the Data";
        str_web_content += "<br/><br/>";
        str_web_content += "Methods of processing";
        str_web_content += "The Data Controller processes the Data of Users in a proper manner " +
                "and shall take appropriate security measures to prevent unauthorized access, " +
                "disclosure, modification, or unauthorized destruction of the Data.";
        // Parentheses, commas and slashes are plain text in HTML and need no escaping. Only the
        // characters named above the first append change meaning.
        str_web_content += "The Data processing is carried out using computers and/or " +
                "IT enabled tools, following organizational procedures and modes " +
                "strictly related to the purposes indicated. In addition to the Data " +
                "Controller, in some cases, the Data may be accessible to certain types of " +
                "persons in charge, involved with the operation of the site (administration, " +
                "sales, marketing, legal, system administration) or external parties (such as " +
                "third party technical service providers, mail carriers, hosting providers, IT " +
                "companies, communications agencies) appointed, if necessary, as Data Processors " +
                "by the Owner. The updated list of these parties may be requested from the " +
                "Data Controller at any time.";
        str_web_content += "<br/><br/>";
        str_web_content += "Place";
        str_web_content += "The Data is processed at the Data Controller's operating offices " +
                "and in any other places where the parties involved with the processing are " +
                "located. For further information, please contact the Data Controller.";
        str_web_content += "<br/><br/>";
        str_web_content += "Retention time";
        str_web_content += "The Data is kept for the time necessary to provide the service requested " +
                "by the User, or stated by the purposes outlined in this document, and the " +
                "User can always request that the Data Controller suspend or remove the data.";
        str_web_content += "<br/><br/>";
        str_web_content += "The use of the collected Data";
        str_web_content += "The Data concerning the User is collected to allow the Application " +
                "to provide its services, as well as for the following purposes: Access to " +
                "third party services' accounts, Creation of the user in app profile, Content " +
                "commenting and Interaction with external social networks and platforms.";
        str_web_content += "The Personal Data used for each purpose is outlined in the specific " +
                "sections of this document.";
        str_web_content += "<br/><br/>";
        // The permissions section lists each permission as a heading followed by what it grants.
        str_web_content += "Facebook permissions asked by this Application";
        str_web_content += "This Application may ask some Facebook permissions allowing it " +
                "to perform actions with the User's Facebook account and to retrieve " +
                "information, including Personal Data, from it.";
        str_web_content += "<br/><br/>";
        // The web addresses in this and later pieces are plain text. With no anchor tags around
        // them, they render as text that cannot be tapped.
        str_web_content += "For more information about the following permissions, refer to the " +
                "Facebook permissions documentation " +
                "(https://developers.facebook.com/docs/authentication/permissions/) " +
                "and to the Facebook privacy policy " +
                "(https://www.facebook.com/about/privacy/).";
        str_web_content += "<br/><br/>";
        str_web_content += "The permissions asked are the following:";
        str_web_content += "<br/><br/>";
        str_web_content += "Basic information";
        // The curly apostrophe here, and the dashes and curly quotes further down, are non-ASCII
        // characters. They display correctly only because set_webview_data declares the page as
        // UTF-8.
        str_web_content += "By default, this includes certain User’s Data such as id, " +
                "name, picture, gender, and their locale. Certain connections of the User, " +
                "such as the Friends, are also available. If the user has made more of their " +
                "data public, more information will be available.";
        str_web_content += "<br/><br/>";
        str_web_content += "Likes";
        str_web_content += "Provides access to the list of all of the pages the user has liked.";
        str_web_content += "<br/><br/>";
        str_web_content += "Publish to the Wall";
        str_web_content += "Enables the app to post content, comments, and likes to a user's " +
                "stream and to the streams of the user's friends.";
        str_web_content += "<br/><br/>";
        // From here each service gets its own block: a heading, a description, a data or
        // permissions line, and a place of processing, separated by <br/><br/>.
        str_web_content += "Detailed information on the processing of Personal Data";
        str_web_content += "Personal Data is collected for the following purposes and using " +
                "the following services:";
        str_web_content += "<br/><br/>";
        // The detailed part follows the same order as the summary: purpose first, then the
        // service, then what the service collects.
        str_web_content += "Access to third party services' accounts";
        str_web_content += "These services allow this Application to access Data from your " +
                "account on a third party service and perform actions with it.";
        str_web_content += "These services are not activated automatically, but require " +
                "explicit authorization by the User.";
        str_web_content += "<br/><br/>";
        str_web_content += "Access to the Facebook account (This Application)";
        str_web_content += "This service allows this Application to connect with the User's " +
                "account on the Facebook social network, provided by Facebook Inc.";
        str_web_content += "<br/><br/>";
        str_web_content += "Permissions asked: Likes and Publish to the Wall.";
        str_web_content += "<br/><br/>";
        // Do not add a '#' or '%' to text like this. The page goes to loadData as unencoded text,
        // where those characters can cut the content short or alter it.
        str_web_content += "Place of processing : USA – Privacy Policy " +
                "https://www.facebook.com/policy.php";
        str_web_content += "<br/><br/>";
        str_web_content += "Access to the Twitter account (This Application)";
        str_web_content += "This service allows this Application to connect with the User's " +
                "account on the Twitter social network, provided by Twitter Inc.";
        str_web_content += "<br/><br/>";
        str_web_content += "Personal Data collected: Various types of Data.";
        str_web_content += "<br/><br/>";
        str_web_content += "Place of processing : USA – Privacy Policy " +
                "http://twitter.com/privacy";
        str_web_content += "<br/><br/>";
        str_web_content += "Content commenting";
        str_web_content += "Content commenting services allow Users to make and publish " +
                "their comments on the contents of this Application.";
        str_web_content += "Depending on the settings chosen by the Owner, Users may also " +
                "leave anonymous comments. If there is an email address among the Personal " +
                "Data provided by the User, it may be used to send notifications of comments " +
                "on the same content. Users are responsible for the content of their own comments.";
        str_web_content += "If a content commenting service provided by third parties is " +
                "installed, it may still collect web traffic data for the pages where the " +
                "comment service is installed, even when users do not use the content " +
                "commenting service.";
        str_web_content += "<br/><br/>";
        str_web_content += "Disqus (Disqus)";
        str_web_content += "Disqus is a content commenting service provided by Big Heads " +
                "Labs Inc.";
        str_web_content += "<br/><br/>";
        str_web_content += "Personal Data collected: Cookie and Usage Data.";
        str_web_content += "<br/><br/>";
        str_web_content += "Place of processing : USA – Privacy Policy " +
                "http://docs.disqus.com/help/30/";
        str_web_content += "<br/><br/>";
        str_web_content += "Interaction with external social networks and platforms";
        str_web_content += "<br/><br/>";
        str_web_content += "These services allow interaction with social networks or other " +
                "external platforms directly from the pages of this Application.";
        str_web_content += "The interaction and information obtained by this Application are " +
                "always subject to the User’s privacy settings for each social network.";
        str_web_content += "If a service enabling interaction with social networks is " +
                "installed it may still collect traffic data for the pages where the " +
                "service is installed, even when Users do not use it.";
        str_web_content += "<br/><br/>";
        str_web_content += "Facebook Like button and social widgets (Facebook)";
        str_web_content += "The Facebook Like button and social widgets are services " +
                "allowing interaction with the Facebook social network provided by " +
                "Facebook Inc.";
        str_web_content += "<br/><br/>";
        str_web_content += "Personal Data collected: Cookie and Usage Data.";
        str_web_content += "<br/><br/>";
        str_web_content += "Place of processing : USA – Privacy Policy " +
                "http://www.facebook.com/privacy/explanation.php";
        str_web_content += "<br/><br/>";
        // Starts the closing sections on legal use, extra information, logs, user rights, Do Not
        // Track and policy changes.
        str_web_content += "Additional information about Data collection and processing";
        str_web_content += "<br/><br/>";
        str_web_content += "Legal action";
        str_web_content += "The User's Personal Data may be used for legal purposes by the " +
                "Data Controller, in Court or in the stages leading to possible legal " +
                "action arising from improper use of this Application or the related services.";
        str_web_content += "The User is aware of the fact that the Data Controller may be " +
                "required to reveal personal data upon request of public authorities.";
        str_web_content += "<br/><br/>";
        str_web_content += "Additional information about User's Personal Data";
        str_web_content += "In addition to the information contained in this privacy policy, " +
                "this Application may provide the User with additional and contextual " +
                "information concerning particular services or the collection and processing " +
                "of Personal Data upon request.";
        str_web_content += "<br/><br/>";
        str_web_content += "System Logs and Maintenance";
        str_web_content += "For operation and maintenance purposes, this Application and any " +
                "third party services may collect files that record interaction with this " +
                "Application (System Logs) or use for this purpose other Personal Data " +
                "(such as IP Address).";
        str_web_content += "<br/><br/>";
        str_web_content += "Information not contained in this policy";
        str_web_content += "More details concerning the collection or processing of " +
                "Personal Data may be requested from the Data Controller at any time. " +
                "Please see the contact information at the beginning of this document.";
        str_web_content += "<br/><br/>";
        str_web_content += "The rights of Users";
        str_web_content += "Users have the right, at any time, to know whether their " +
                "Personal Data has been stored and can consult the Data Controller to " +
                "learn about their contents and origin, to verify their accuracy or " +
                "to ask for them to be supplemented, cancelled, updated or corrected, " +
                "or for their transformation into anonymous format or to block any " +
                "data held in violation of the law, as well as to oppose their " +
                "treatment for any and all legitimate reasons. Requests should be " +
                "sent to the Data Controller at the contact information set out above.";
        str_web_content += "<br/><br/>";
        str_web_content += "This Application does not support “Do Not Track” requests.";
        str_web_content += "To determine whether any of the third party services it uses " +
                "honor the “Do Not Track” requests, please read their " +
                "privacy policies.";
        str_web_content += "<br/><br/>";
        str_web_content += "Changes to this privacy policy";
        str_web_content += "The Data Controller reserves the right to make changes to this " +
                "privacy policy at any time by giving notice to its Users on this page. " +
                "It is strongly recommended to check this page often, referring to the " +
                "date of the last modification listed at the bottom. If a User objects " +
                "to any of the changes to the Policy, the User must cease using this " +
                "Application and can request that the Data Controller erase the Personal " +
                "Data. Unless stated otherwise, the then-current privacy policy applies " +
                "to all Personal Data the Data Controller has about Users.";
        // This separator and the next give two consecutive <br/><br/> pairs, so a wider gap sets
        // the definitions apart from the policy body.
        str_web_content += "<br/><br/>";

        str_web_content += "<br/><br/>";
        // In the definitions section, each term is a heading followed by its meaning, and every
        // pair is closed by a separator.
        str_web_content += "Definitions and legal references";
        str_web_content += "<br/><br/>";
        str_web_content += "Personal Data (or Data)";
        str_web_content += "Any information regarding a natural person, a legal person, " +
                "an institution or an association, which is, or can be, identified, even " +
                "indirectly, by reference to any other information, including a personal " +
                "identification number.";
        str_web_content += "<br/><br/>";
        str_web_content += "Usage Data";
        str_web_content += "Information collected automatically from this Application " +
                "(or third party services employed in this Application ), which can include: " +
                "the IP addresses or domain names of the computers utilized by the Users who " +
                "use this Application, the URI addresses (Uniform Resource Identifier), the " +
                "time of the request, the method utilized to submit the request to the server, " +
                "the size of the file received in response, the numerical code indicating the " +
                "status of the server's answer (successful outcome, error, etc.), the country " +
                "of origin, the features of the browser and the operating system utilized by " +
                "the User, the various time details per visit (e.g., the time spent on each " +
                "page within the Application) and the details about the path followed within " +
                "the Application with special reference to the sequence of pages visited, and " +
                "other parameters about the device operating system and/or the User's IT environment.";
        str_web_content += "<br/><br/>";
        str_web_content += "User";
        str_web_content += "The individual using this Application, which must coincide " +
                "with or be authorized by the Data Subject, to whom the Personal Data refer.";
        str_web_content += "<br/><br/>";
        str_web_content += "Data Subject";
        str_web_content += "The legal or natural person to whom the Personal Data refers to.";
        str_web_content += "<br/><br/>";
        str_web_content += "Data Processor (or Data Supervisor)";
        str_web_content += "The natural person, legal person, public administration or any other " +
                "body, association or organization authorized by the Data Controller to process " +
                "the Personal Data in compliance with this privacy policy.";
        str_web_content += "<br/><br/>";
        str_web_content += "Data Controller (or Owner)";
        str_web_content += "The natural person, legal person, public administration or any other " +
                "body, association or organization with the right, also jointly with another Data " +
                "Controller, to make decisions regarding the purposes, and the methods of " +
                "processing of Personal Data and the means used, including the security measures " +
                "concerning the operation and use of this Application. The Data Controller, unless " +
                "otherwise specified, is the Owner of this Application.";
        str_web_content += "<br/><br/>";
        str_web_content += "This Application";
        str_web_content += "The hardware or software tool by which the Personal Data of the " +
                "User is collected.";
        str_web_content += "<br/><br/>";
        str_web_content += "Cookie";
        str_web_content += "Small piece of data stored in the User's device.";
        str_web_content += "<br/><br/>";
        // This is the last section. The closing <br/><br/> after it leaves space above the 15px
        // bottom margin set in set_webview_data.
        str_web_content += "Legal information";
        str_web_content += "Notice to European Users: this privacy statement has been prepared in " +
                "fulfillment of the obligations under Art. 10 of EC Directive n. 95/46/EC, and " +
                "under the provisions of Directive 2002/58/EC, as revised by Directive 2009/136/EC, " +
                "on the subject of Cookies.";
        str_web_content += "This privacy policy relates solely to this Application.";
        str_web_content += "<br/><br/>";

        // The fragment carries no html, head or body tags; set_webview_data supplies all of them
        // around it.
        set_webview_data(txt_terms_condition, str_web_content);
    }

    /**
     * Wraps any HTML fragment in a styled page and loads it into the given WebView. str_data is
     * inserted as it stands, with no escaping, between the opening body tag and the closing tags.
     */
    public void set_webview_data(WebView wv, String str_data)
    {
        // The @font-face rule gives the family name 'verdana' to the Roboto-Regular.ttf file in
        // the app's assets, and body then uses that name. Text is therefore drawn with the asset
        // font rather than any system font of that name, and if the asset is missing the WebView
        // falls back to its default font.
        String str_html = "<html>" +
                "<head><style>@font-face {font-family: 'verdana';" +
                "src: url('file:///android_asset/Roboto-Regular.ttf');}" +
                "body {font-family: 'verdana';}</style></head>" +
                "<body style=\"color:black;font-size:12px;" +
                "margin-bottom:15px;text-align:justify;\">";

        // A transparent background lets the layout behind the WebView show through, while the
        // inline body style fixes the text itself to black, 12px and justified.
        wv.setBackgroundColor(Color.TRANSPARENT);
        // The MIME type and the encoding argument both name UTF-8. Each call replaces the view's
        // whole current page with this one.
        wv.loadData(str_html+str_data+"</body></html>", "text/html; charset=utf-8", "utf-8");
    }
}
