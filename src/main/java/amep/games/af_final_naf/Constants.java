package amep.games.af_final_naf;

/**
 * Constant tables shared by the menus. groupButtonsId holds a single image, so cycling by group
 * index gives every group tile the same background.
 */
public class Constants {
	
	// Characters refused in usernames and e-mails (Utils.checkValidChar compares one-character strings).
	public static final String[] NON_VALID_CHARACTERS = { ";", ",", ":", "'", "%", "$", "-", "|", "!", "&" };
	
	// Backgrounds of the level group tiles, cycled by group index.
	public static final int[] groupButtonsId = { R.drawable.my_button_group_07 };
	
	// Bullet descriptions, indexed by bullet id (same order as TextureManager.bfm).
	public static final int[] BULLET_DESCRIPTIONS = {
		R.string.BulletDescription_normal,
		R.string.BulletDescription_speed,
		R.string.BulletDescription_multiplying,
		R.string.BulletDescription_arrow,
		R.string.BulletDescription_contact_bomb,
		R.string.BulletDescription_manual_bomb,
		R.string.BulletDescription_enlarge,
		R.string.BulletDescription_granade,
		R.string.BulletDescription_granade_manual,
		R.string.BulletDescription_granade_arrow,
		R.string.BulletDescription_mult_manual,
		R.string.BulletDescription_mult_arrow,
		R.string.BulletDescription_mult_speed
	};
}
