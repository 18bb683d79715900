/*
 * Confirmation dialog whose first option sends a poke to the profile's user; any other option does
 * nothing here.
 */
package unnamed;

final class PokeDialog extends MessageDialog
{
	private final ProfileInfoScreen owner;

	public PokeDialog(ProfileInfoScreen owner, Viewport context, String caption, String confirmation, String options)
	{
		super(context, caption, confirmation, options);
		this.owner = owner;
	}

	public final void onOptionChosen(int index)
	{
		switch(index)
		{
		case 0:
		{
		ProfileInfoScreen owner = this.owner;
		PokeRequest poke = new PokeRequest(owner, owner.userId);
		// MessageFilter accepts this poke's result only when it succeeded.
		poke.filter = new MessageFilter();
		SessionHandler.getInstance().addRequest(poke);
		}
		break;
		}
	}
}
