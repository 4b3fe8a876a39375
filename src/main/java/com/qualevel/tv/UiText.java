/*
 * Translates fixed French interface strings into English through an exact-match table built once
 * when the class is initialised. english returns the mapped text, or its argument unchanged when
 * no entry matches, so unknown or already-English strings pass straight through.
 */
package com.qualevel.tv;

import java.util.HashMap;
import java.util.Map;

/**
 * Used only through its static members; no instance state exists.
 */
final class UiText {
    /**
     * Filled only in the static initializer and only read afterwards; keys must match character
     * for character, including accents, typographic apostrophes (’), ellipsis characters and
     * spacing.
     */
    private static final Map<String, String> VALUES = new HashMap<>();

    static {
        // Keys beginning with a space are suffix fragments whose values keep the leading space and
        // middle dot; " (P)" maps to itself, which gives the same result as having no entry.
        VALUES.put(" (P)", " (P)"); VALUES.put(" (c.s.c.)", " (OG)");
        VALUES.put(" · Contre son camp", " · Own goal"); VALUES.put(" · Heure du Maroc", " · Morocco time");
        VALUES.put(" · Penalty", " · Penalty");

        // Because put replaces an existing value, a key repeated further down would silently
        // override the earlier entry; the rough alphabetical order by French key has no effect on
        // lookup.
        VALUES.put("Accueil", "Home"); VALUES.put("Active les notifications Atlas TV pour recevoir tes rappels.", "Enable Atlas TV notifications to receive match reminders.");
        VALUES.put("Activer le rappel", "Set reminder"); VALUES.put("Actualise les chaînes avant de lancer le direct.", "Refresh the channels before watching.");
        VALUES.put("Actualiser", "Refresh"); VALUES.put("Ajouter ou retirer des favoris", "Add or remove favourite");
        VALUES.put("Annuler", "Cancel"); VALUES.put("Appuie sur ☆ près d’un match pour le retrouver ici.", "Tap ☆ beside a match to save it here.");
        VALUES.put("Au coup d’envoi", "At kickoff"); VALUES.put("Aucun match en direct pour le moment.", "No live matches right now.");
        VALUES.put("Aucun match pour cette sélection.", "No matches for this selection."); VALUES.put("Aucune chaîne confirmée.", "No confirmed channels.");
        VALUES.put("Aujourd’hui", "Today"); VALUES.put("Auto · recommandé", "Auto · recommended");
        // The French key quotes a permission label in guillemets while the English value drops
        // them, so key and value differ in punctuation, not just language.
        VALUES.put("Autorise « Alarmes et rappels » pour Atlas TV afin de recevoir la notification à l’heure choisie.", "Allow alarms and reminders for Atlas TV to receive notifications at the chosen time.");
        VALUES.put("Autoriser", "Allow"); VALUES.put("Autre", "Other"); VALUES.put("Bundesliga", "Bundesliga"); VALUES.put("But", "Goal");
        VALUES.put("Carton jaune", "Yellow card"); VALUES.put("Carton rouge", "Red card");
        VALUES.put("Cartons jaunes", "Yellow cards"); VALUES.put("Cartons rouges", "Red cards");
        VALUES.put("Ce match a déjà commencé.", "This match has already started."); VALUES.put("Ce match est terminé. Les résultats et détails restent disponibles.", "This match has finished. Results and details are still available.");
        // Some competition names map to fuller English names, such as Champions League to UEFA
        // Champions League, while others such as Bundesliga and Serie A map to themselves.
        VALUES.put("Ces informations ne sont pas encore disponibles.", "This information is not available yet."); VALUES.put("Champions League", "UEFA Champions League");
        VALUES.put("Changement", "Substitution"); VALUES.put("Chargement des informations…", "Loading match information…");
        VALUES.put("Chaîne indisponible. Actualise la fiche du match.", "Channel unavailable. Refresh the match details."); VALUES.put("Chaînes", "Channels");
        VALUES.put("Chronologie", "Timeline"); VALUES.put("Commentaire", "Commentary");
        VALUES.put("Commentaire préféré", "Preferred commentary"); VALUES.put("Compos", "Lineups");
        VALUES.put("Compétitions", "Competitions"); VALUES.put("Connexion indisponible. Réessaie dans un instant.", "Unable to connect. Try again shortly.");
        VALUES.put("Copa del Rey", "Copa del Rey"); VALUES.put("Coppa Italia", "Coppa Italia");
        VALUES.put("Corners", "Corners"); VALUES.put("Coup d’envoi", "Kickoff");
        VALUES.put("Coupe de France", "French Cup"); VALUES.put("Coupe de la Ligue anglaise", "EFL Cup");
        VALUES.put("DFB-Pokal", "DFB-Pokal"); VALUES.put("Demain", "Tomorrow");
        VALUES.put("Dernières informations conservées · actualisation en attente", "Last saved information · update pending");
        // Language names become English names (Deutsch to German), and English maps to itself.
        VALUES.put("Deutsch", "German"); VALUES.put("Deuxième jaune · expulsion", "Second yellow · sent off");
        VALUES.put("Deuxième mi-temps", "Second half"); VALUES.put("Disponible 30 min avant le coup d’envoi.", "Available 30 minutes before kickoff.");
        VALUES.put("Disponible à l’approche du coup d’envoi.", "Available closer to kickoff."); VALUES.put("Début des prolongations", "Extra time starts");
        VALUES.put("Démonstration · aucun flux réel", "Demo · no live streams"); VALUES.put("EN DIRECT", "LIVE");
        VALUES.put("English", "English"); VALUES.put("Español", "Spanish"); VALUES.put("FA Cup", "FA Cup");
        VALUES.put("Fautes", "Fouls"); VALUES.put("Favoris", "Favourites"); VALUES.put("Fin des prolongations", "Extra time ends");
        VALUES.put("Fin du match", "Full-time"); VALUES.put("Fin du temps réglementaire", "End of regulation time");
        VALUES.put("Français", "French"); VALUES.put("Hors connexion · dernières données conservées", "Offline · last saved data");
        VALUES.put("Hors-jeu", "Offsides"); VALUES.put("Impossible de lancer la vidéo.", "Unable to play the video.");
        VALUES.put("Impossible d’activer ce rappel. Actualise le match.", "Unable to set this reminder. Refresh the match.");
        VALUES.put("Impossible d’ouvrir la page de téléchargement.", "Unable to open the download page."); VALUES.put("Informations temporairement indisponibles.", "Match information temporarily unavailable.");
        VALUES.put("Italiano", "Italian"); VALUES.put("La Liga", "La Liga"); VALUES.put("La démonstration ne contient aucun flux réel.", "The demo does not contain live streams.");
        VALUES.put("La qualité choisie s’applique lorsqu’elle est disponible.", "Your preferred quality is used when available."); VALUES.put("Langue de l’interface", "Interface language");
        // "Les résultats" here and "Résultats" below both give "Results", so the table cannot be
        // reversed.
        VALUES.put("Le football, en direct.", "Football, live."); VALUES.put("Les chaînes sont en attente de confirmation.", "Channels are awaiting confirmation."); VALUES.put("Les résultats", "Results");
        VALUES.put("Les résultats apparaîtront ici.", "Results will appear here."); VALUES.put("Ligue 1", "Ligue 1"); VALUES.put("Ligue des nations", "UEFA Nations League");
        // Case matters: "MI-TEMPS" and "Mi-temps" are separate keys, with upper-case and
        // mixed-case values.
        VALUES.put("Live", "Live"); VALUES.put("MI-TEMPS", "HALF-TIME"); VALUES.put("Match interrompu", "Match interrupted");
        VALUES.put("Matchs en direct", "Live matches"); VALUES.put("Matchs internationaux", "International friendlies"); VALUES.put("Me rappeler", "Remind me");
        VALUES.put("Me rappeler ce match", "Remind me about this match"); VALUES.put("Mi-temps", "Half-time");
        // Keys ending in " : " or a space are prefixes; French puts a space before the colon, so
        // English values such as "Updated: " keep only the trailing space.
        VALUES.put("Mis à jour : ", "Updated: "); VALUES.put("Modifier le rappel", "Edit reminder");
        VALUES.put("Notifications", "Notifications"); VALUES.put("Ouverture…", "Opening…"); VALUES.put("Penalty manqué", "Penalty missed");
        VALUES.put("Personnalise ton expérience Atlas TV", "Personalise your Atlas TV experience"); VALUES.put("Português", "Portuguese");
        VALUES.put("Possession", "Possession"); VALUES.put("Premier League", "Premier League");
        VALUES.put("Qualifications Afrique", "African World Cup qualifiers"); VALUES.put("Qualité vidéo", "Video quality");
        VALUES.put("Qualité vidéo préférée", "Preferred video quality"); VALUES.put("Qualités disponibles : ", "Available qualities: ");
        VALUES.put("Rappel activé", "Reminder set"); VALUES.put("Rappel au coup d’envoi", "Reminder at kickoff");
        VALUES.put("Rappel du match", "Match reminder"); VALUES.put("Rappel non activé. L’autorisation reste désactivée.", "Reminder not set. Permission is still disabled.");
        VALUES.put("Rappel à l’heure choisie", "Reminder at the chosen time"); VALUES.put("Regarder", "Watch");
        // The two spaces before the arrow belong to both key and value, so the same text with one
        // space is not found.
        VALUES.put("Regarder  ↗", "Watch  ↗"); VALUES.put("Remplaçants", "Substitutes");
        VALUES.put("Reporté", "Postponed"); VALUES.put("Reprise", "Play resumes");
        VALUES.put("Réessayer", "Retry"); VALUES.put("Réglages", "Settings");
        VALUES.put("Réglages du téléphone", "Phone settings"); VALUES.put("Résultats", "Results");
        VALUES.put("Score en attente de vérification", "Score awaiting update"); VALUES.put("Serie A", "Serie A");
        VALUES.put("Service temporairement indisponible. Réessaie.", "Service temporarily unavailable. Try again."); VALUES.put("Stats", "Stats");
        VALUES.put("Supprimer le rappel", "Remove reminder"); VALUES.put("Terminé", "Finished");
        VALUES.put("Tes favoris", "Your favourites"); VALUES.put("Tir au but marqué", "Shootout penalty scored");
        VALUES.put("Tirs", "Shots"); VALUES.put("Tirs au but : ", "Penalty shootout: "); VALUES.put("Tirs cadrés", "Shots on target");
        VALUES.put("Titulaires", "Starting lineup"); VALUES.put("Toutes", "All"); VALUES.put("Version ", "Version ");
        VALUES.put("À l’affiche", "Featured matches"); VALUES.put("À ton rythme.", "Your preferences.");
        VALUES.put("À venir", "Upcoming"); VALUES.put("Événement", "Event");
        // Leading symbols (‹, ▶) and the spaces after them are part of the key and are kept in the
        // English value.
        VALUES.put("‹ Retour", "‹ Back"); VALUES.put("▶  Choisir une chaîne", "▶  Choose a channel");
    }

    /**
     * Average constant-time hash lookup: english("Demain") gives "Tomorrow", while
     * english("Samedi") and english("Tomorrow") come back unchanged; a null argument finds no null
     * key and is returned as null.
     */
    static String english(String french) { return VALUES.getOrDefault(french, french); }
}
