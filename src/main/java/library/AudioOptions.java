package library;

/**
 * Which audio the user wants for an item; there is one audio per section.
 */
public class AudioOptions
{
}
