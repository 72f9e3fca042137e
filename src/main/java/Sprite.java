// ---------------
// A game object: the player, an enemy, a boss or its gun, a bullet, an item or an explosion
// ---------------

public class Sprite
{
	// Centre and size, in play-field pixels
	public int x, y, width, height;

	// Image slot (-1 draws nothing) and where the frame lies in that image
	public int imageId = -1;
	public int anchorX = 0, anchorY = 0;

	public int typeId, subType;

	// Beam of a gun: 0..7 warns, negative fires
	public int lean = 0;

	// Points when destroyed, -1 none
	public int score = -1;

	// Hit points, movement per frame and frames lived
	public int hp = 1, dx = 0, dy = 0, age = 0;

	// Which of its kind it is, such as the bomber's gun 0, 1 or 2
	public int index = 0;

	public Sprite(int typeId, int subType, int imageId, int width, int height)
	{
		this.typeId  = typeId;
		this.subType = subType;
		this.imageId = imageId;
		this.width   = width;
		this.height  = height;
	}

	// True when the two boxes overlap
	public boolean collides(Sprite o)
	{
		return Math.abs(x - o.x) * 2 < width + o.width && Math.abs(y - o.y) * 2 < height + o.height;
	}
}
