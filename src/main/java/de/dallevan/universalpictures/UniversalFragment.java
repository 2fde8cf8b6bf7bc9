/*
 * Shows fixed German HTML text about the studio and its films in a single text view, then sets up
 * the toolbar through AppController in the same way as the other fragments. No data is loaded and
 * the fragment keeps no state beyond that view reference.
 */
package de.dallevan.universalpictures;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class UniversalFragment extends Fragment {

    /**
     * Reference to the only content view, assigned in onCreateView.
     */
    private TextView universalText;

    /**
     * The view is built fresh on each call, so the text is parsed again whenever the fragment
     * recreates its view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_universal, container, false);

        // The content is HTML for Html.fromHtml, so a literal ampersand must be written as &amp;,
        // as in the existing text. The year references are part of the fixed text and nothing
        // computes them.
        String myText = "<p>Ein Universum voller Filme </p><p>Seit über 100 Jahren steht Universal Pictures für unvergessliche Filme, die Menschen in aller Welt begeistern und berühren, sie zum Lachen, Weinen, Nachdenken, Mitfiebern, Staunen, Gruseln bringen.</p>" +
                "<p>Dazu zählen internationale Klassiker wie „Der weiße Hai”, „E.T. - Der Außerirdische”, „Jurassic Park” und „Mamma Mia!”, Komödien wie „Brautalarm”, „Jungfrau, 40, ledig, jung sucht...”, „Wie beim ersten Mal”, „Ted” sowie einige der weltweit erfolgreichsten Franchises wie „Zurück in die Zukunft”, „American Pie”, „Die Mumie”, „Fast and Furious” und die „Bourne”-Filme. Nicht weniger lang ist die Liste der Filme, die gleichermaßen das Publikum, die Kritiker und hochkarätige Filmpreis-Jurys überzeugt haben. So stehen Universal-Filme seit der ersten Auszeichnung im Jahr 1930 für „Im Westen nichts Neues” nach wie vor regelmäßig im Rampenlicht der Oscar-Verleihungen: „Les Misérables” (2013), „Abbitte” (2007), „A Beautiful Mind” (2001), „Schindlers Liste” (1993) sind nur einige der zahlreichen Beispiele, die mit dem wichtigsten Filmpreis der Welt prämiert worden sind.</p>" +
                "<p>Gemeinsam mit seinem Partner Focus Features produziert und vertreibt Universal Pictures Kinofilme, die weltweit neue Maßstäbe setzen und künstlerische sowie wirtschaftliche Erfolge gewährleisten. Einzigartige Filme, die man einfach nur genießen kann - im Kino oder zu Hause als DVD, Video on demand und im TV. Auch das europäische Kino wird durch die Zusammenarbeit mit dem Kooperationspartner Working Title und Filmen wie „About Time” oder „World's End” gefördert. Ebenso erfolgreich engagiert Universal Pictures sich genreübergreifend für den Deutschen Film mit Produktionen wie „Der Medicus”, Kinder- und Jugendfilme wie „Hanni &amp; Nanni” und „V8 - Du willst der Beste sein” oder Animationskomödien wie „Der 7bte Zwerg”.</p>" +
                "<p>In Zusammenarbeit mit Illumination Entertainment entstehen phantastische Geschichten für die ganze Familie. Mit Erfolg: Bereits die erste gemeinsame Produktion, der 3D-Animations-Blockbuster „Ich - Einfach unverbesserlich” war einer der meistgesehenen Filme 2010; der 2013 folgende 2. Teil wird bereits schon heißersehnt und schürt die Vorfreude auf das Minion-Projekt in 2014.</p>" +
                "<p>Und wir drehen weiter. Im Universum ist nämlich noch viel Platz für großartige Geschichten.</p>";

        universalText = (TextView) rootView.findViewById(R.id.universalText);
        // Html.fromHtml turns each p block into a separate paragraph and decodes entities such as
        // &amp;. The text is not fetched from anywhere, so it changes only when the code does.
        universalText.setText(Html.fromHtml(myText));

        Toolbar mainToolbar = (Toolbar) rootView.findViewById(R.id.mainToolbar);
        // getActivity is cast to ActionBarActivity, so this fragment can only be hosted by an
        // activity of that type.
        AppController.getInstance().setupFragmentToolbar(this,
                (ActionBarActivity) getActivity(),
                mainToolbar);

        return rootView;
    }
}
