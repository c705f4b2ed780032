package fi.selbenix.booklibraryui.audiobooks

/**
 * What to do when an audiobook is opened: show the player at a position, or first let the user
 * choose between the local and the synced position.
 */
sealed class ListeningBehavior

class ListeningBehaviorShowPlayer(val position: Position) : ListeningBehavior()

class ListeningBehaviorPromptForPositionChoice(val prompt: PositionChoicePrompt) : ListeningBehavior()
