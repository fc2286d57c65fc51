-- Tables that the back end reads and marks built
CREATE TABLE IF NOT EXISTS `c_user` (
	`id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	`username` VARCHAR(255) NOT NULL,
	`refCode` VARCHAR(255) NOT NULL DEFAULT '',
	`isBuild` TINYINT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS `c_game` (
	`id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	`isOnline` TINYINT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS `c_build_game` (
	`userId` INT NOT NULL,
	`gameId` INT NOT NULL,
	`isBuild` TINYINT NOT NULL DEFAULT 0,
	PRIMARY KEY (`userId`, `gameId`)
);

-- create_date: unix time; the files of a game lie in GameFolder/<year>/<MMDD of create_date>
CREATE TABLE IF NOT EXISTS `c_game_file` (
	`id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	`gameId` INT NOT NULL,
	`filename` VARCHAR(255) NOT NULL,
	`extension` VARCHAR(16) NOT NULL,
	`create_date` INT UNSIGNED NOT NULL
);
