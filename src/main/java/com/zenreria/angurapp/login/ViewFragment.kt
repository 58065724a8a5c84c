/*
 * Shows one of four fixed text documents (about-us, privacy, terms or refund) in a fragment whose
 * layout holds a title view and a body view. The choice rests entirely on the shared value
 * Constants.curViewDoc, which another screen has to set before this fragment's view is created,
 * because it is read only while the view is being set up. That value is written as the title and
 * then compared with three document constants to pick the body. Two bodies come from string
 * resources and two are returned by the public methods below, which build long literal strings and
 * need no context or fragment state.
 */
package com.zenreria.angurapp.login

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zenreria.angurapp.Constants
import com.zenreria.angurapp.R

/**
 * Passing the layout id to the Fragment constructor makes the base class inflate fragment_view in
 * onCreateView, so no override of that method is needed here. The class keeps no fields of its
 * own. What it shows depends only on Constants.curViewDoc, so any two instances created while that
 * value is the same display identical text. The layout has to contain TextViews with the ids
 * tv_view_title and tv_view. If one is missing, findViewById returns null and the property
 * assignment on it throws a NullPointerException when the view is created.
 */
class ViewFragment : Fragment(R.layout.fragment_view) {

    /**
     * Runs after the layout has been inflated, and again every time the view is recreated: after a
     * configuration change, or when the fragment comes back from the back stack after its view was
     * destroyed. Because curViewDoc is read here rather than when the fragment is constructed, the
     * screen shows whatever value it holds at that moment. For example, if it was PRIVACY when the
     * fragment first opened and was set to TERMS while the fragment sat on the back stack,
     * returning shows the terms with a terms title.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The base-class call comes first so that any setup the superclass does in this callback
        // happens before the text views are filled.
        super.onViewCreated(view, savedInstanceState)
        // The raw value of curViewDoc becomes the visible heading, so each document constant
        // serves both as the key compared below and as the title shown to the user. Changing a
        // constant's value changes both at once. requireView returns the same view that was passed
        // in as the parameter. It throws IllegalStateException only when there is no view, which
        // cannot happen inside this callback.
        requireView().findViewById<TextView>(R.id.tv_view_title).text = Constants.curViewDoc
        // The if-chain is an expression whose chosen branch becomes the body text. Branches are
        // tested top to bottom with Kotlin's ==, which calls equals, so strings match by content,
        // not by identity. If two constants ever held the same value, the earlier branch would
        // win. For example, when curViewDoc equals Constants.TERMS, the first two tests fail, the
        // third succeeds and getTerms() supplies the body. A value matching none of the three
        // falls through to the refund text.
        requireView().findViewById<TextView>(R.id.tv_view).text = if (Constants.curViewDoc == Constants.ABOUTUS) {
            // The about-us text comes from the string resources, so it can have per-locale
            // variants like any other resource. getString needs the fragment to be attached to a
            // context, which holds during onViewCreated. Called on a detached fragment, it throws
            // IllegalStateException.
            getString(R.string.aboutus)
        } else if (Constants.curViewDoc == Constants.PRIVACY) {
            // The privacy text is built in code as one paragraph with no newline characters. The
            // TextView therefore wraps it purely by the available width, and resource qualifiers
            // such as locale have no effect on it.
            getPrivacy()
        } else if (Constants.curViewDoc == Constants.TERMS) {
            // The terms text contains explicit newline characters, so its line breaks stay at
            // fixed points in addition to whatever wrapping the TextView applies on narrower
            // screens.
            getTerms()
        } else {
            // The final else catches every value not matched above, so the refund text is the
            // default body. A new document constant added without its own branch placed before
            // this else would silently show the refund text under the new title. Like the about-us
            // text, it is resolved through the fragment's context and therefore depends on the
            // fragment being attached.
            getString(R.string.refund)
        }
    }


    /**
     * Reads no fragment state and touches no context, so it can be called at any point in the
     * fragment's lifecycle, even before attachment, and it returns equal text on every call. Being
     * public, other code can reuse it to show or send the same privacy wording. Changing the
     * wording means editing this method and rebuilding the app, unlike the two texts held in
     * string resources.
     */
    fun getPrivacy() : String {
        // The pieces are joined with + and no separator, so each piece ends with a trailing space
        // to keep words apart. For example, "...applies to ... platforms " + "including..." yields
        // "platforms including". Dropping that space would merge the last word of one piece with
        // the first word of the next. Backslash-quote escapes put literal double quotes into the
        // displayed text.
        return "This Privacy Policy (Privacy Policy) applies to Angoor Site/ App platforms " +
                "including without limitation www.streamhub.example (https://www.streamhub.example) and other " +
                "related Site/s or App/ s, mobile applications and other online features each a " +
                "Site/s or App/s). This Privacy Policy should be read in conjunction with the Terms " +
                "of Use available on the \"Site/s or App/s\". Personal Information/Data defined below " +
                "of a user/ s is collected if the user/s registers with the Site/s or App/ s, accesses " +
                "the Site/s or App/s or takes any action on the Site/s or App/s or uses or accesses the " +
                "Services as defined in the Terms of Use. The terms Personal Information\\\' and " +
                "\"Sensitive Personal Information or Information' shall have the meaning ascribed to it " +
                "under the Indian Information Technology Act, 2000 read with the Information Technology. " +
                "WHAT DO WE DO WITH YOUR INFORMATION? When you subscribe to something from our packages as " +
                "part of the buying and selling process, we collect the personal information you give us " +
                "such as your name, address and email address. When you browse our packages, we also " +
                "automatically receive your computer's internet protocol (IP) address in order to " +
                "provide us with information that helps us learn about your browser and operating system. " +
                "Email marketing (if applicable): With your permission, we may send you emails about " +
                "our store, new products and other updates. CONSENT When you provide us with personal " +
                "information to complete a transaction, verify your credit card, we imply that you " +
                "consent to our collecting it and using it for that specific reason only. If we ask for " +
                "your personal information for a secondary reason, like marketing, we will either ask " +
                "you directly for your expressed consent, or provide you with an opportunity to say no. " +
                "HOW DO I WITHDRAW MY CONSENT? If after you opt-in, you change your mind, you may " +
                "withdraw your consent for us to contact you, for the continued collection, use or " +
                "disclosure of your information, at anytime, by emailing us at info@streamhub.example or " +
                "contacting us at the address provided on the website. DISCLOSURE We may disclose your " +
                "personal information if we are required by law to do so or if you violate our Terms of " +
                "Service. PAYMENT We use Razorpay for processing payments. We/Razorpay do not " +
                "store your card data on their servers. The data is encrypted through the Payment Card " +
                "Industry Data Security Standard (PCI-DSS) when processing payment. Your purchase " +
                "transaction data is only used as long as is necessary to complete your purchase " +
                "transaction. After that is complete, your purchase transaction information is not " +
                "saved. Our payment gateway adheres to the standards set by PCI-DSS as managed by the " +
                "PCI Security Standards Council, which is a joint effort of brands like Visa, " +
                "MasterCard, American Express and Discover. PCI-DSS requirements help ensure the secure " +
                "handling of credit card information by our store and its service providers. For " +
                "more insight, you may also want to read terms and conditions of Razor Pay on " +
                "https://razorpay.com THIRD-PARTY SERVICES In general, the third-party providers used " +
                "by us will only collect, use and disclose your information to the extent necessary to " +
                "allow them to perform the services they provide to us. However, certain third-party " +
                "service providers, such as payment gateways and other payment transaction processors, " +
                "have their own privacy policies in respect to the information we are required to " +
                "provide to them for your purchase-related transactions. For these providers, we " +
                "recommend that you read their privacy policies so you can understand the manner in " +
                "which your personal information will be handled by these providers. In particular, " +
                "remember that certain providers may be located in or have facilities that are located " +
                "at different jurisdiction than either you or us. So if you elect to proceed with a t. This " +
                "Policy applies to Angoor Site/ App platforms including without limitation www.streamhub.example (https://www.streamhub.example) and " +
                "other related Site/s or App/s, mobile applications and other online " +
                "features each a \"Site/s or App/s\". We have provided extensive information " +
                "for you to view the packages before choosing to subscribe to us. If you have any " +
                "questions or reservations, please contact us at info@streamhub.example prior to subscribing to our services. We, being the " +
                "service providers for contents available through SITE or APP, where you are expected to " +
                "view packages of your choice after being paid for subscription; unfortunately, all fees " +
                "to Angoor for such services are non-refundable. In case, because of any technical glitch " +
                "at the time of online transaction, the transaction does not occur, the amount in process " +
                "of transfer by default goes back into your bank account, automatically through Payment " +
                "Gateway. CHARGEBACKS If we receive a chargeback or payment dispute from a credit card " +
                "company or bank, your service and/or subscription will be suspended without notice. " +
                "Applicable chargeback fee will be issued to recover fees passed on to us by the credit " +
                "company, plus any outstanding balances accrued as a result of the chargeback(s) must " +
                "be paid in full before service is restored. Instead of issuing a chargeback, contact " +
                "us to address any billing issues. Requesting a chargeback or opening any sort of " +
                "dispute for a valid charge from us is fraud, and is never an appropriate or legal " +
                "means of obtaining a refund. PLEASE READ AND MAKE SURE YOU FULLY UNDERSTAND OUR " +
                "REFUND POLICY PRIOR TO MAKING A PAYMENT."
    }

    /**
     * Like getPrivacy, it depends on no fragment state or context, so it is safe to call before
     * the fragment is attached, and it returns equal text each time. It is public, so other code
     * can obtain the terms wording without showing this fragment. Editing the terms means changing
     * this literal rather than a resource file, so the text does not vary with device locale.
     */
    fun getTerms(): String {
        // Almost every piece ends with a newline instead of a space. The newline is what separates
        // the last word of one piece from the first word of the next, and it fixes a line break at
        // that point. For example, "service that\n" + "allows" shows "service that" on one line
        // and "allows" at the start of the next. On a screen narrower than these pieces, the
        // TextView wraps further inside each one. The final piece has no trailing newline, so the
        // text ends without an empty last line.
        return "Angoor provides a personalized subscription service that\n" +
                "allows our members to access Films, Short Films, Web\n" +
                "Series and TV shows Content streamed over the Internet to\n" +
                "certain Internet-connected devices (Angoor ready devices)\n" +
                "These Terms of Use govern your use of our service. As used\n" +
                "in these Terms of Use, Angoorservice, our service or the\n" +
                "service means the personalized service provided by Angoor\n" +
                "for discovering and watching Angoor content, including all\n" +
                "features and functionalities, recommendations and reviews,\n" +
                "the website, and user interfaces, as well as all content\n" +
                "and software associated with our service. The content on\n" +
                "Angoor and all copyrights, patents, trademarks, service\n" +
                "marks, trade names and all other intellectual property\n" +
                "rights therein are owned by Angoor and/or its licensors or\n" +
                "group companies and are protected by applicable Indian\n" +
                "and international copyright and other intellectual property\n" +
                "laws. You acknowledge, understand and agree that you\n" +
                "shall not have, nor be entitled to claim, any rights in and\n" +
                "to the Website/ Application content/ services and/or any\n" +
                "portion thereof. You agree not to copy, reproduce, duplicate,\n" +
                "stream, capture, archive, upload, download, publish,\n" +
                "broadcast, sell, resell, edit, modify, manipulate, translate,\n" +
                "decompile, disassemble, reverse engineer or exploit for any\n" +
                "purposes the content or any portion of Website/ Application,\n" +
                "including, without limitation, the Content and the Marks,\n" +
                "except as authorized by these TERMS or as otherwise\n" +
                "authorized in writing by Angoor. In addition, You are strictly\n" +
                "prohibited from creating derivative works, or materials that\n" +
                "otherwise are derived from or based on in any way the\n" +
                "Content and the Marks, including montages, mash-ups\n" +
                "and similar videos, wallpaper, desktop themes, greeting\n" +
                "cards, and merchandise, except as authorized by these\n" +
                "TERMS or as otherwise authorized in writing by Angoor.\n" +
                "You must abide by all copyright notices, information, and\n" +
                "restrictions contained in or associated with any Content.\n" +
                "You must not remove, alter, interfere with, or circumvent\n" +
                "any copyright, trademark, or other proprietary notices\n" +
                "marked on the Content or any digital rights management\n" +
                "mechanism, device or other content protection or access\n" +
                "control measure (including, without limitation, Geo-filtering\n" +
                "NOT BE APPROPRIATE FOR VIEWERSHIP BY MINORS.\n" +
                "PARENTS AND/OR LEGAL GUARDIANS ARE ADVISED\n" +
                "TO EXERCISE DISCRETION BEFORE ALLOWING THEIR\n" +
                "CHILDREN AND/OR WARDS TO ACCESS CONTENT ON\n" +
                "THIS WEBSITE. 2. PERSONAL USE: The Angoor service\n" +
                "and any content viewed through the service are for your\n" +
                "personal and non-commercial use only and may not be\n" +
                "shared with individuals beyond your household. During your\n" +
                "Angoor membership we grant you a limited, non-exclusive,\n" +
                "non-transferable right to access the Angoor service and\n" +
                "view Angoor content. Except for the foregoing, no right, title\n" +
                "or interest shall be transferred to you. You agree not to use\n" +
                "the service for public performances. You further agree not\n" +
                "to use our packages for any illegal or unauthorized purpose\n" +
                "nor may you, in the use of the Service, violate any laws\n" +
                "in your jurisdiction including but not limited to copyright\n" +
                "laws. You must not transmit any worms or viruses or any\n" +
                "code of a destructive nature. A breach or violation of any\n" +
                "of the Terms will result in immediate termination of your\n" +
                "Services and further actions and remedies as provided in\n" +
                "law. Angoor shall have the discretion to make certain or\n" +
                "all Content that is a part of the Subscription available to\n" +
                "You on either one or limited number of end user device\n" +
                "concurrently. 3. GEOGRAPHICAL CONDITION: Angoor is\n" +
                "available in select countries only. Angoor would not be\n" +
                "held responsible for hindrances in the access and use\n" +
                "of Angoor due to geographical change in Your location.\n" +
                "Further, YOU will be solely liable for accessing and using\n" +
                "Angoor in the countries of Your use. Your subscription to\n" +
                "Angoor in a particular geographical territory shall be valid\n" +
                "for that territory only and shall not automatically entitle\n" +
                "you to access your account from a different geographical\n" +
                "you subscription fee as per your selected plan, any other\n" +
                "fees for additional services you may purchase, and any\n" +
                "applicable taxes in connection with your use of Angoor\\'s\n" +
                "Service through any such payment method/ instrument\n" +
                "including but not limited to credit/debit card, net banking\n" +
                "or other payment method/ instrument accepted by Angoor\n" +
                "(Payment Method) that you have provided. The Payment\n" +
                "Methods will differ from platform to platform (operating\n" +
                "systems). The length of the Biling cycle will depend on the\n" +
                "over the account and to prevent anyone from accessing\n" +
                "the account (which would include information on viewing\n" +
                "history for the account), the Account Owner should maintain\n" +
                "control over the Angoor ready devices that are used to\n" +
                "access the service and not reveal the password or details\n" +
                "of the Payment Method associated with the account to\n" +
                "anyone. You are responsible for updating and maintaining\n" +
                "the accuracy of the information you provide to us relating to\n" +
                "your account. If Angoor reasonably believes that an account\n" +
                "and password is being misused in any manner, Angoor\n" +
                "reserves the right to cancel access rights immediately\n" +
                "without notice, and block access to all users from that IP\n" +
                "address. You agree to notify Angoor immediately of any\n" +
                "unauthorized use of your account or any other breach of\n" +
                "security. Angoor will not be liable for any loss that you may\n" +
                "incur as a result of someone else using your password\n" +
                "or account, however, you could be held liable for losses\n" +
                "incurred by Angoor or another party due to someone else\n" +
                "using your account or password.\n" +
                "11. AVAILABILITY and QUALITY: The availability of\n" +
                "content(s) to view through Website/ Application will\n" +
                "change from time to time at the sole discretion of Angoor.\n" +
                "The quality of the display of the streaming video may\n" +
                "vary from computer to computer, and device to device,\n" +
                "and may be affected by a variety of factors, such as your\n" +
                "location, the bandwidth available through and/ or speed\n" +
                "of your internet connection, and/ or quality of user\\'s\n" +
                "hardware. You are responsible for all internet access\n" +
                "charges. Please check with your internet provider for\n" +
                "information on possible internet data usage charges.\n" +
                "The time it takes to begin watching Angoor content\n" +
                "will vary based on a number of factors, including your\n" +
                "location, available bandwidth at the time, the content\n" +
                "you have selected and the configuration of your Angoor\n" +
                "ready device. 12. RESTRICTIONS and PROHIBITED\n" +
                "USES: You agree not to, either directly or through the\n" +
                "use of any device, software, web-based service, or by\n" +
                "other means, copy, download, archive, perform, display,\n" +
                "upload, publish, transmit or retransmit the Content\n" +
                "or create any work or material that is derived from or\n" +
                "based on the Content, rent, lease, duplicate, sub-license,\n" +
                "assign, pledge, loan, or resell the Content of Angoor. You\n" +
                "shall only use Angoor on Device(s) that is under Your\n" +
                "exclusive control and ownership. You shall not permit\n" +
                "any third party to benefit from the use or functionality\n" +
                "of Angoor, either directly or via any facility management,\n" +
                "time-sharing, service bureau or any other arrangement. If\n" +
                "You transfer possession of any copy of Angoor to another\n" +
                "party, Your subscription of Angoor shall automatically\n" +
                "get terminated and further actions shall be taken against\n" +
                "you as prescribed in law and legal remedies available.\n" +
                "You shall not use any deep-link, page-scrape, robot,\n" +
                "spider or other automatic device(s), program, algorithm\n" +
                "or methodology, or any similar or equivalent manual\n" +
                "process, to access, acquire, copy or monitor any portion\n" +
                "of Angoor or any Content, or in any way reproduce or\n" +
                "circumvent the navigational structure or presentation\n" +
                "(v) a statement by You, made under penalty of perjury,\n" +
                "that the above information in your notification is accurate\n" +
                "and that You are the copyright owner or authorized to act\n" +
                "on the copyright owner's behalf; and (vi) Your physical\n" +
                "signature. By submitting an Infringement Notification, You\n" +
                "acknowledge and agree that Angoor may forward your\n" +
                "Infringement Notification and any related communications\n" +
                "to any users who posted the material identified in such\n" +
                "notice. INFRINGEMENT NOTIFICATION ISTO BE SENT\n" +
                "TO:\n" +
                "2. ERRORS, INACCURACIES AND OMISSIONS:\n" +
                "Occasionally there may be information on our site or in the\n" +
                "Service that contains typographical errors, inaccuracies or\n" +
                "omissions that may relate to product descriptions, pricing,\n" +
                "promotions, offers, availability etc. We reserve the right\n" +
                "to correct any errors, inaccuracies or omissions, and to\n" +
                "change or update information or cancel subscription(s)\n" +
                "if any information in the Service or on any related website\n" +
                "is inaccurate at any time without prior notice, including\n" +
                "after you have subscribed the packages. We undertake\n" +
                "no obligation to update, amend or clarify information in\n" +
                "the Service or on any related website, including without\n" +
                "limitation, pricing information, except as required by law.\n" +
                "23. INDEMNIFICATION: You agree to indemnify, defend,\n" +
                "and hold harmless, Angoor, its parent, subsidiaries,\n" +
                "affiliates, partners, officers, directors, consultants, agents,\n" +
                "licensors, contractors, sub contractors, service providers,\n" +
                "suppliers, interns and employees indemnified parties\n" +
                "from and against any and all claims, liabilities, damages,\n" +
                "losses, costs, expenses, fees (including reasonable\n" +
                "attorneys' fees and costs) that such indemnified parties\n" +
                "may incur as a result of or arising from i. any information\n" +
                "(including, without limitation, your user generated content,\n" +
                "feedback, or any other content) you (or anyone using\n" +
                "your account) submit, post, or transmit on or through\n" +
                "CHEERYFLIX; ii. your (or anyone using your account's)\n" +
                "use of Angoor; ii. your (or anyone using your account's)\n" +
                "violation of these terms; or iv. your (or Anyone using your\n" +
                "account's) violation of any rights of any other person or\n" +
                "entity, including, without limitation, any copyright, patent,\n" +
                "trademark, trade secret or other proprietary rights of any\n" +
                "person or entity. Angoor reserves the right, at its own\n" +
                "expense, to assume the exclusive defense and control\n" +
                "of any matter otherwise subject to indemnification by\n" +
                "you, in which event you will cooperate with Angoor in\n" +
                "asserting any available defenses. This provision shall\n" +
                "remain in full force and effect notwithstanding any\n" +
                "termination of your use of the site. 24. SEVERABILITY: In\n" +
                "the event that any provision of these Terms of Service is\n" +
                "determined to be unlawful, void or unenforceable, such\n" +
                "provision shall nonetheless be enforceable to the fullest\n" +
                "extent permitted by applicable law, and unenforceable\n" +
                "portion shall be deemed to be severed from these Terms\n" +
                "of Service, such determination shall not affect validity\n" +
                "and enforceability of any other remaining provisions.\n" +
                "25. GOVERNING LAW: These Terms of Service and any\n" +
                "separate agreements whereby we provide you Services\n" +
                "shall be governed by and construed in accordance with\n" +
                "the laws of India and jurisdiction of Mumbai, Maharashtra.\n" +
                "26. ENTIRE AGREEMENT: The failure of us to exercise or\n" +
                "enforce any right or provision of these Terms of Service\n" +
                "shall not constitute a waiver of such right or provision.\n" +
                "These Terms of Service and any policies or operating\n" +
                "rules posted by us on this site or in respect to the service\n" +
                "constitutes the entire agreement and understanding\n" +
                "between You and Angoor and govern Your use of the\n" +
                "Service, superseding any prior or contemporaneous\n" +
                "agreements, communications and proposals, whether\n" +
                "oral or written, between You and Angoor (including, but\n" +
                "not limited to, any prior versions of the Terms of Service).\n" +
                "Any ambiguities in the interpretation of these Terms of\n" +
                "Service shall not be construed against the drafting party.\n" +
                "The headings used in this agreement are included for\n" +
                "convenience only and will not limit or otherwise affect\n" +
                "these Terms. 27. CUSTOMER SUPPORT: To find more\n" +
                "information about our service and its features or if you\n" +
                "need assistance with your account, write it to us on\n" +
                "support.desk@mail.example"
    }
}
